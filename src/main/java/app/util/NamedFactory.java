/*
 * Creates anonymous Named and NamedValue instances that capture a tag and, for tagged, a payload.
 */
package app.util;

public final class NamedFactory {

    public static final NamedValue tagged(String tag, Object payload) {
        return new NamedValue() {
            private final Object value;
            private final String name;

            @Override
            public Object getValue() {
                return this.value;
            }

            @Override
            public String getName() {
                return this.name;
            }

            @Override
            public String toString() {
                // A self-valued instance prints its name; otherwise tag "user" gives "user:"
                // followed by the payload's identity hash.
                return this.getValue() == this ? this.getName() : "" + tag + ":" + System.identityHashCode(this.getValue());
            }

            {
                this.name = tag;
                // A null payload makes the instance its own value, so getValue never returns null.
                if (payload != null) {
                    this.value = payload;
                } else {
                    this.value = this;
                }

            }
        };
    }

    public static final Named named(String tag) {
        return new Named() {
            private final String name;

            @Override
            public String getName() {
                return this.name;
            }

            @Override
            public String toString() {
                return this.getName();
            }

            {
                // The tag is stored as given and toString returns it, so both may be null.
                this.name = tag;
            }
        };
    }
}
