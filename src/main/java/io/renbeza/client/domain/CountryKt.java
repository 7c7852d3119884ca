/*
 * Reports whether every code point of the sequence is a digit per Character.isDigit, stepping by
 * charCount so surrogate pairs count once; an empty sequence yields true.
 */
package io.renbeza.client.domain;

public final class CountryKt {
   public static final boolean digitsOnly(CharSequence $this$digitsOnly) {
      int index = 0;
      int codePoint;

      for(int length = $this$digitsOnly.length(); index < length; index += Character.charCount(codePoint)) {
         codePoint = Character.codePointAt($this$digitsOnly, index);
         if (!Character.isDigit(codePoint)) {
            return false;
         }
      }

      return true;
   }
}
