/*
 * Interprets integer levels against a LevelRange whose bounds may run either way: the constructor
 * stores them as minLevel ≤ maxLevel and sets inverted when they were reversed, and the range's
 * default level acts as a "no level" marker that clamp substitutes for anything out of bounds.
 * Each comparison clamps its inputs and then flips its ordering when inverted is set; withLevel
 * and getParent return new instances rather than changing this one.
 */
package app.log2;

import app.log.LevelRange;
import app.log.LogContext;
import app.log.LogRecord;

import java.util.Objects;

import kotlin.text.StringsKt;

public final class Leveler implements LogContext {

    private final LevelRange spec;
    private final int defaultLevel;
    private boolean inverted;
    private final int minLevel;
    private final int maxLevel;
    private final int level;

    @Override
    public int pickLevel(int first, int second) {
        int clampedFirst = this.clamp(first);
        int clampedSecond = this.clamp(second);
        // A default on one side yields the other value; e.g. with bounds 0..5, pickLevel(2, 4)
        // gives 4, or 2 when inverted.
        if(clampedFirst != this.defaultLevel) {
            if(clampedSecond == this.defaultLevel) {
                return clampedFirst;
            }

            // Normal ranges keep the higher value, inverted ones the lower
            if(clampedFirst <= clampedSecond ? this.inverted : !this.inverted) {
                return clampedFirst;
            }
        }

        return clampedSecond;
    }

    public final String label() {
        return this.formatLevel(this.getLevel());
    }

    /**
     * With bounds 0..5 at level 3: acceptsLevel(2, 4) is true, (2, 1) is false because 2 exceeds
     * the bound, and (4, null) is false because 4 is not enabled.
     */
    public final boolean acceptsLevel(int min, Integer self) {
        int clampedMin = this.clamp(min);
        if(this.isEnabledAt(clampedMin)) {
            if(self == null) {
                return true;
            } else {
                int bound = this.clamp(self);
                if(bound != this.defaultLevel) {
                    if(this.inverted) {
                        if(clampedMin >= bound) {
                            return true;
                        }
                    }

                    if(!this.inverted) {
                        if(clampedMin <= bound) {
                            return true;
                        }
                    }
                }

                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean isLoggable(LogRecord logger, int level) {
        // The record's priority is not clamped, only checked against the default; normal ranges
        // accept priorities at or below the clamped level, inverted ones at or above it.
        if(logger.getPriority() == this.defaultLevel) {
            return false;
        } else {
            int clamped = this.clamp(level);
            if(clamped == this.defaultLevel) {
                return false;
            } else {
                return this.inverted? logger.getPriority()>= clamped:logger.getPriority()<= clamped;
            }
        }
    }

    @Override
    public int pickPriority(int first, int second) {
        int clampedFirst = this.clamp(first);
        int clampedSecond = this.clamp(second);
        // Unlike pickLevel, a default on either side makes the result the default.
        if(clampedFirst != this.defaultLevel) {
            if(clampedSecond != this.defaultLevel) {
                // Normal ranges keep the lower value, inverted ones the higher
                if(clampedFirst <= clampedSecond ? !this.inverted : this.inverted) {
                    return clampedFirst;
                }
            }

            clampedFirst = clampedSecond;
        }

        return clampedFirst;
    }

    /**
     * Null keeps the current level, out-of-range values become the default, and an unchanged level
     * returns this.
     */
    public Leveler withLevel(Integer level) {
        int newLevel;
        if(level != null) {
            newLevel = level.intValue();
        } else {
            newLevel = this.getLevel();
        }

        newLevel = this.clamp(newLevel);
        return this.getLevel() == newLevel? this:new Leveler(this.getRange(), newLevel);
    }

    @Override
    public boolean isEnabledAt(int level) {
        if(this.getLevel() == this.defaultLevel) {
            return false;
        } else {
            int clamped = this.clamp(level);
            if(clamped == this.defaultLevel) {
                return false;
            } else {
                // E.g. with bounds 0..5 at level 3, normal ranges enable 0 through 3 and inverted
                // ones 3 through 5.
                return this.inverted? this.getLevel()<= clamped:this.getLevel()>= clamped;
            }
        }
    }

    @Override
    public Leveler getParent() {
        // Steps one lower, e.g. 3 gives 2; below the lowest bound the result clamps to the
        // default, and the default restarts at the range's raw min, which is the larger bound when
        // reversed.
        return this.withLevel(Integer.valueOf(this.getLevel() == this.defaultLevel? this.getRange().getMin():this.getLevel() - 1));
    }

    public final String formatLevel(int level) {
        String label = LevelRange.Defaults.formatLevel(this.getRange(), level, false, 2, null);
        return label != null && !StringsKt.isBlank((CharSequence)label)? label :String.valueOf(level);
    }

    public final int clamp(int level) {
        // The default passes through even though it lies out of bounds, so clamping it again is
        // harmless.
        if(level == this.defaultLevel) {
            return this.defaultLevel;
        } else {
            return this.minLevel<= level && level <= this.maxLevel? level:this.defaultLevel;
        }
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    @Override
    public boolean equals(Object other) {
        if(other instanceof Leveler) {
            if(this == other) {
                return true;
            } else {
                Leveler that = (Leveler)other;
                // Neither inverted nor the LevelRange object is compared, matching hashCode.
                return this.getLevel() == that.getLevel()
                        && this.defaultLevel == that.defaultLevel
                        && this.minLevel == that.minLevel
                        && this.maxLevel == that.maxLevel;
            }
        } else {
            return false;
        }
    }

    @Override
    public LevelRange getRange() {
        return this.spec;
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{Integer.valueOf(this.getLevel()), Integer.valueOf(this.defaultLevel), Integer.valueOf(this.minLevel), Integer.valueOf(this.maxLevel)});
    }

    @Override
    public String toString() {
        // Bounds are shown in the range's own orientation.
        int shownMin = this.inverted? this.maxLevel:this.minLevel;
        int shownMax = this.inverted? this.minLevel:this.maxLevel;
        return "Leveler[level: " + this.label()
                + "; min: " + shownMin + "=" + this.formatLevel(shownMin)
                + "; max: " + shownMax + "=" + this.formatLevel(shownMax) + "]";
    }

    public Leveler(LevelRange spec, int level) {
        this.spec = spec;
        this.defaultLevel = this.getRange().getDefaultLevel();
        int bound = this.getRange().getMin();
        int bound2 = this.getRange().getMax();
        if(bound>bound2) {
            this.inverted = true;
            int swap = bound;
            bound = bound2;
            bound2 = swap;
        } else {
            this.inverted = false;
        }

        this.minLevel = bound;
        this.maxLevel = bound2;
        // clamp reads defaultLevel, minLevel and maxLevel, so it must follow their assignment.
        this.level = this.clamp(level);
        // The default level marks "no level" and must lie outside the range
        if(this.minLevel<= this.defaultLevel && this.defaultLevel <= this.maxLevel) {
            // E.g. bounds 0..5 with default 3 fail with "3 != [0,5]".
            String message = this.defaultLevel + " != [" + this.minLevel + "," + this.maxLevel + "]";

            throw new IllegalArgumentException(message.toString());
        }
    }
}
