/*
 * Prepares terminal receipt text for printing and decides whether a receipt should be printed at
 * all.
 */
package no.obsavik.mobile.pos.util;

public class ReceiptHelper {


    //transform the '160' char (non-breaking space) to '\n' for easy printing
    public static String formatPrint(String texte){
        return texte.replaceAll("\\u00A0", "\n");
    }

    /**
     * The text is uppercased before each check, so matching ignores case. Any of the twelve
     * phrases found as a substring blocks printing, and a null text throws NullPointerException.
     */
    public static boolean canPrint(String texte){
         // Plain substring tests, so "feil beløp" is caught by FEIL BEL.
         if(texte.toUpperCase().contains("KORTET IKKE PRESENTERT")){
            return false;
        }if(texte.toUpperCase().contains("ERROR:")){
            return false;
        }if(texte.toUpperCase().contains("BRUDD MED")){
            return false;
        }if(texte.toUpperCase().contains("KORT ER FJERNET")){
            return false;
        }if(texte.toUpperCase().contains("TERM. ER OPPTATT")){
            return false;
        }if(texte.toUpperCase().contains("AVBRUTT AV")){
            return false;
        }if(texte.toUpperCase().contains("AVSTEM TERMINALEN")){
            return false;
        }if(texte.toUpperCase().contains("DUPLIKAT, AVVIST")){
            return false;
        }if(texte.toUpperCase().contains("FEIL BEL")){
            return false;
        }if(texte.toUpperCase().contains("FEIL KODE")){
            return false;
        }if(texte.toUpperCase().contains("ANNULLERT")){
            return false;
        }if(texte.toUpperCase().contains("TIDSAVBRUDD")){
            return false;
        }
        // Reached only when none of the phrases occurs.
        return true;
    }


}
