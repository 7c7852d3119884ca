/*
 * Provides fixed receipt texts in seven languages, looked up by a StringId and a language. One
 * shared instance, created on first use, holds two tables. The first maps each StringId ordinal to
 * an array of translations, indexed by Languages.value. The second lists language metadata that
 * findByIso639_1 searches. Callers set mMerchantLanguage and mCardholderLanguage on the shared
 * instance. getLanguageString and merchTxt then pick the language for the given party, and
 * getString returns the matching text, or an empty string when there is none. Both languages start
 * as en_GB.
 */
package se.galdavel.epas.utils;

import java.util.HashMap;
import java.util.Map;

public class StringLibrary {
    /**
     * Chooses which of the two language fields getLanguageString reads: Cardholder reads
     * mCardholderLanguage, and any other value reads mMerchantLanguage.
     */
    public enum Who {Cardholder(1), Merchant(2);
        public final int value;
        Who(int val) {value=val;}
    }

        /**
         * Each value is a position in every translation array, from en_GB at 0 to de_DE at 6. The
         * strings in each array must therefore appear in this exact order. A new language needs a
         * new value and one more string appended to every array. Otherwise getString's length
         * check returns an empty string for that language wherever an array is too short.
         */
        public enum Languages {
            en_GB(0), pl_PL(1), sv_SE(2), nn_NO(3), da_DK(4), fi_FI(5), de_DE(6);
        public final int value;
        Languages(int val) {value=val;}
    }


        /**
         * Created lazily by getInstance and never replaced afterwards, so the language fields set
         * on it stay in effect for all later lookups.
         */
        private static StringLibrary sInstance;

        /**
         * One shared instance, so the languages chosen at login apply to every receipt text.
         */
        public static synchronized StringLibrary getInstance() {
            // The method holds the class lock, so two threads that arrive before creation cannot
            // build two instances with separate language settings.
            if (sInstance == null) {
                sInstance = new StringLibrary();
            }
            return sInstance;
        }

        /**
         * Public and read again on every getLanguageString call. Assigning a new value changes
         * only texts fetched after the assignment, not strings already handed out.
         */
        public Languages mMerchantLanguage;
        public Languages mCardholderLanguage;

        /**
         * Private, so the only way to reach the tables is through getInstance and the one instance
         * it returns.
         */
        private StringLibrary() {

            // findByIso639_1 scans this array from the start and returns the first match. The
            // order here only matters if two entries share a code.
            mLanguageData = new LanguageMetaData[] {
                    new LanguageMetaData(Languages.en_GB, "en-GB", "en", "eng"),
                    new LanguageMetaData(Languages.pl_PL, "pl-PL", "pl", "pol"),
                    new LanguageMetaData(Languages.sv_SE, "sv-SE", "sv", "swe"),
                    new LanguageMetaData(Languages.nn_NO, "nn-NO", "no", "nor"),
                    new LanguageMetaData(Languages.da_DK, "da-DK", "da", "dan"),
                    new LanguageMetaData(Languages.fi_FI, "fi-FI", "fi", "fin"),
                    new LanguageMetaData(Languages.de_DE, "de-DE", "de", "deu"),
            };


            // An anonymous HashMap subclass whose instance initializer fills the table during
            // construction. Keys are computed from StringId ordinals at run time, so reordering
            // the StringId constants still keeps keys and lookups consistent. Each value array
            // holds one string per language in Languages.value order.
            mStringLibrary = new HashMap<Integer, String[]>() {
                {
                    put(StringId.receipt_CARDHOLDERCOPY.ordinal(), new String[] {"CARDHOLDER COPY", "KOPIA DLA POSIADACZA KARTY", "KUNDENS KOPIA", "KORTINNEHAVERS KOPI", "KORTHOLDERS KOPI", "ASIAKKAAN KAPPALE", "KOPIE KARTENHALTER"});
                    put(StringId.receipt_CARDHOLDERCOPY.ordinal(), new String[] {"CARDHOLDER COPY", "KOPIA DLA POSIADACZA KARTY", "KUNDENS KOPIA", "KORTINNEHAVERS KOPI", "KORTHOLDERS KOPI", "ASIAKKAAN KAPPALE", "KOPIE KARTENHALTER"});
                    put(StringId.receipt_MERCHANTCOPY.ordinal(), new String[] {"MERCHANT COPY", "KOPIA DLA HANDLOWCA", "BUTIKENS KOPIA", "BUTIKKENS KOPI", "BUTIKKENS KOPI", "LIIKKEEN KAPPALE", "KOPIE HÃ„NDLER"});
                    put(StringId.receipt_approved_online.ordinal(), new String[] {"APPROVED ONLINE", "ZATWIERDZOY ONLINE", "GODKÃ„NT ONLINE", "GODKJENT", "GODKENDT ONLINE", "HYVÃ„KSYTTY ONLINE", "ONLINE GENEHMIGT"});
                    put(StringId.receipt_approved_offline.ordinal(), new String[] {"APPROVED OFFLINE", "ZATWIERDZOY OFFLINE", "GODKÃ„NT OFFLINE", "GODKJENT", "GODKENDT OFFLINE", "HYVÃ„KSYTTY OFFLINE", "OFFLINE GENEHMIGT"});
                    put(StringId.receipt_declined_online.ordinal(), new String[] {"DECLINED ONLINE", "ODMOWA ONLINE", "NEKAT ONLINE", "AVVIST ONLINE", "NÃ†GTET ONLINE", "SULJETTU ONLINE", "VERWEIGERT ONLINE"});
                    put(StringId.receipt_declined_offline.ordinal(), new String[] {"DECLINED OFFLINE", "ODMOWA", "NEKAT OFFLINE", "AVVIST OFFLINE", "NÃ†GTET OFFLINE", "SULJETTU OFFLINE", "VERWEIGERT OFFLINE"});
                    put(StringId.receipt_purchase.ordinal(), new String[] {"PURCHASE", "ZAKUP", "KÃ–P", "KJÃ˜P", "KÃ˜B", "OSTO", "KAUF"});
                    put(StringId.receipt_cashadvance.ordinal(), new String[] {"WITHDRAWAL", "WYCOFANIE", "UTTAG", "UTTAK", "TILBAGETRÃ†KNING", "IRTISANOMINEN", "RÃœCKZUG"});
                    put(StringId.receipt_payment_code.ordinal(), new String[] {"PaymentCode", "KodPlatnosci", "BetalKod", "Betalingskode", "Betalingskode", "MaksuKoodi", "Zahlungscode"});
                    put(StringId.receipt_pin_used.ordinal(), new String[] {"PIN Used", "Uzyty kod PIN", "Personlig kod", "PIN brukt", "PIN-kode anvendt", "KÃ¤ytetty tunnus", "PIN verwendet"});
                    put(StringId.receipt_VerifiedByDevice.ordinal(), new String[] {"Verified by Device", "Verified by Device", "Verifierad av enhet", "Verifisert av enhet", "Verified by Device", "Verified by Device", "Verified by Device"});
                    put(StringId.receipt_reversal.ordinal(), new String[] {"REVERSAL", "STORNO", "MAKULERAT", "OMGJÃ˜RING", "TILBAGEFÃ˜RSEL", "MITÃ„TÃ–INTI", "UMKEHRUNG"});
                    put(StringId.receipt_return.ordinal(), new String[] {"REFUND", "ZWROT", "RETUR", "TILBAKEBETALING", "TILBAGEBETALING", "PALUU", "RÃœCKERSTATTUNG"});
                    put(StringId.receipt_comms_failure.ordinal(), new String[] {"COMMS FAILURE", "BLAD ZLACZY", "KOMMUNIKATIONSFEL", "KOMMUNIKASJONSFEIL", "KOMMUNIKATIONSFEJL", "TIEDONSIIRTOVIRHE", "KOMMUNIKATIONSFEHLER"});
                    put(StringId.receipt_not_allowed.ordinal(), new String[] {"NOT ALLOWED", "NIEDOZWOLONY", "MEDGES EJ", "IKKE TILLATT", "IKKE TILLADT", "EI SALLITTU", "NICHT GESTATTET"});
                    put(StringId.receipt_application_blocked.ordinal(), new String[] {"APPLICATION BLOCKED", "APLIKACJA ZABLOKOWANA", "APPLIKATION SPÃ„RRAD", "APPLIKASJON SPERRET", "APPLIKATION BLOKERET", "SOVELLUS ESTETTY", "ANWENDUNG BLOCKIERT"});
                    put(StringId.receipt_card_blocked.ordinal(), new String[] {"CARD BLOCKED", "KARTA ZABLOKOWANA", "KORT SPÃ„RRAD", "KORT SPERRET", "KORT BLOKERET", "KORTTI ESTETTY", "KARTE BLOCKIERT"});
                    put(StringId.receipt_contact_provider.ordinal(), new String[] {"CONTACT PROVIDER", "SKONTAKTUJ SIE Z DOSTAWCA", "KONTAKTA DIN KORTUTGIVARE", "KONTAKT LEVERANDÃ˜R", "KONTAKT UDBYDER", "OTA YHTEYTTÃ„ MYÃ–NTÃ„JÃ„Ã„N", "ANBIETER KONTAKTIEREN"});
                    put(StringId.receipt_force_parameter.ordinal(), new String[] {"FORCE PARAMETER LOAD", "WYMUS LADOWANIE PARAMETRÃ“W", "TVINGAD PARAMETERLADDNING", "TVUNGET PARAMETERLASTING", "GENNEMTVING PARAMETERINDLÃ†SNING", "PAKOTETTU PARAMETRIEN LATAUS", "LADEN DER PARAMETER FORCIEREN"});
                    put(StringId.receipt_locally_denied.ordinal(), new String[] {"LOCALLY DENIED", "ODMOWA LOKALNA", "LOKALT NEKAT", "AVVIST LOKALT", "NÃ†GTET LOKALT", "PAIKALLISESTI SULJETTU", "LOKAL VERWEIGERT"});
                    put(StringId.receipt_denied.ordinal(), new String[] { "DENIED", "ODMOWA", "NEKAT", "AVVIST", "NÃ†GTET", "SULJETTU", "VERWEIGERT" });
                    put(StringId.receipt_online_only.ordinal(), new String[] {"ONLINE ONLY", "TYLKO ONLINE", "ENDAST ONLINE", "KUN ONLINE", "KUN ONLINE", "VAIN ONLINE", "NUR ONLINE"});
                    put(StringId.receipt_store_full.ordinal(), new String[] {"S+F FULL", "P+P PELNY", "S+F FULL", "LAGRE OG VIDERESEND FULL", "GEMTE TRANSAKTIONER FULD", "S+F TÃ„YNNÃ„", "S+F VOLL"});
                    put(StringId.receipt_technical_error.ordinal(), new String[] {"TECHNICAL ERROR", "BLAD TECHNICZNY", "TEKNISKT FEL", "TEKNISK FEIL", "TEKNISK FEJL", "TEKNINEN VIRHE", "TECHNISCHER FEHLER"});
                    put(StringId.receipt_card_expired.ordinal(), new String[] {"CARD EXPIRED", "KARTA STRACILA WAZNOSC", "KORT UTGÃ…NGET", "KORT UTLÃ˜PT", "KORT UDLÃ˜BET", "KORTTI VANHENTUNUT", "KARTE ABGELAUFEN"});
                    put(StringId.receipt_pin_tries_exceeded.ordinal(), new String[] {"PIN ATTEMPTS EXCEEDED", "PRZEKRÃ“J PRÃ“BY PIN", "INGA FLER KODFÃ–RSÃ–K", "INGEN FLERE KODEFORSÃ˜K", "INGEN FLERE KODE PRÃ˜V", "PIN-YHTEYDET YLITTÃ„VÃ„T", "PIN-VERSUCHE ÃœBERSCHREITEN" });
                    put(StringId.receipt_unable_to_verify_pin.ordinal(), new String[] {"UNABLE TO VERIFY PIN", "NIE MOZNA ZWERYFIK. KODU PIN", "KAN INTE VERIFIERA PIN", "KAN IKKE VERIFISERE PIN", "KUNNE IKKE VERIFICERE PIN-KODE", "TUNNUKSEN VARMISTUS  EI ONNISTU", "KANN PIN NICHT VERIFIZIEREN"});
                    put(StringId.receipt_debit_bank.ordinal(), new String[] {"Debit bank account", "Debetowy rachunek bankowy", "Belastat bankkonto", "Belastet bankkonto", "Bankkonto for betalingskort", "Veloitettu pankkitili", "Bankkonto belasten"});
                    put(StringId.receipt_credit_bank.ordinal(), new String[] {"Credit bank account", "Kredytowy rachunek bankowy", "Krediterat bankkonto", "Kreditert bankkonto", "Bankkonto for kreditkort", "Hyvitetty pankkitili", "Bankkonto gutschreiben"});
                    put(StringId.receipt_ref_no.ordinal(), new String[] {"Ref. nr", "Nr ozn.", "Ref. nr", "Ref.nr", "Ref.-nr", "Viitenro", "Ref.-Nr."});
                    // The AID, TVR and TSI labels are the same at every position, so every
                    // language prints the same text for them.
                    put(StringId.receipt_AID.ordinal(), new String[] {"AID", "AID", "AID", "AID", "AID", "AID", "AID"});
                    put(StringId.receipt_TVR.ordinal(), new String[] {"TVR", "TVR", "TVR", "TVR", "TVR", "TVR", "TVR"});
                    put(StringId.receipt_TSI.ordinal(), new String[] {"TSI", "TSI", "TSI", "TSI", "TSI", "TSI", "TSI"});
                    put(StringId.receipt_debit_authorisation.ordinal(), new String[] {"AUTHORISATION FOR DEBITING ABOVE ACCOUNT", "AUTOR. DLA DEBETU POW. SALDA", "GODKÃ„NNES FÃ–R DEBITERING AV MITT KONTO ENLIGT OVAN", "AUTORISASJON FOR DEBITERING AV KONTO OVER", "GODKENDELSE FOR DEBITERING AF OVENSTÃ…ENDE KONTO", "HYVÃ„KSYN, ETTÃ„ YLLÃ„ MAINITTU SUMMA VELOITETAAN TILILTÃ„NI", "GENEHMIGUNG ZUR ABBUCHUNG VOM OBIGEN KONTO" });
                    put(StringId.receipt_credit_authorisation.ordinal(), new String[] {"AUTHORISATION FOR CREDITING ABOVE ACCOUNT", "AUTOR. DLA KREDYTU POW. SALDA", "GODKÃ„NNES FÃ–R KREDITERING AV KONTO", "AUTORISASJON FOR KREDITERING AV KONTO OVER", "GODKENDELSE FOR KREDITERING AF OVENSTÃ…ENDE KONTO", "HYVÃ„KSYN, ETTÃ„ YLLÃ„ MAINITUN HYVITETÃ„Ã„N TILILLENI", "GENEHMIGUNG ZUR BUCHUNG AUF DAS OBIGE KONTO"});
                    put(StringId.receipt_sign.ordinal(), new String[] {"Sign", "Podpisz", "Signera", "Signer", "Signer", "Allekirjoita", "Unterschreiben"});
                    put(StringId.receipt_cashier_signature.ordinal(), new String[] {"Cashiers Signature", "Podpis kasjera", "KassÃ¶rens namnteckning", "Selgers signatur", "Kassererens signatur", "Kassan allekirjoitus", "Unterschrift des Kassierers"});
                    put(StringId.receipt_cashier_name.ordinal(), new String[] {"Cashiers Name", "Imie i nazwisko kasjera", "KassÃ¶rens namn", "Selgers navn", "Kassererens navn", "Kassan nimi", "Name des Kassierers"});
                    put(StringId.receipt_vat.ordinal(), new String[] {"Including VAT", "Razem z VAT", "Varav moms", "Inkludert moms", "Inkl. moms", "Sis. ALV", "einschl. MwSt."});
                    put(StringId.receipt_acquirer_fee.ordinal(), new String[] {"Acquirer fee", "Oplata nabywcy", "Varav inlÃ¶senavgift", "InnlÃ¸sere gebyr", "IndlÃ¸sergebyr", "Hankkija maksu", "Erwerber GebÃ¼hr"});
                    put(StringId.receipt_cash_back.ordinal(), new String[] {"CASHBACK", "CASHBACK", "KONTANT", "KONTANTUTTAK", "Kontant udbetaling?", "KÃ¤teisnosto", "CASHBACK"});
                    put(StringId.receipt_gratuity_amount.ordinal(), new String[] {"ADJUSTMENT", "KOREKTA", "ADJUSTMENT", "JUSTERING", "TILPASNING", "KORJAUS", "ANPASSUNG"});
                    put(StringId.receipt_total.ordinal(), new String[] {"TOTAL", "RAZEM", "TOTALT", "TOTALT", "TOTALT", "YHTEENSÃ„", "INSGESAMT"});
                    put(StringId.receipt_organisation.ordinal(), new String[] {"Org. nr", "Nr org.", "Org. nr", "Org.nr", "Org.-nr.", "Y-tunnus", "Org.-Nr."});
                    put(StringId.receipt_acquirer.ordinal(), new String[] {"Acq Ref", "Ozn. nab.", "Butiksnr", "Butikkref.", "Akkvis.-nr.", "Liikkeen viite", "Erwerberreferenz"});
                    put(StringId.receipt_terminal.ordinal(), new String[] {"Termid", "Termid", "Termid", "Term-ID", "Termid", "PÃ¤Ã¤tetunnus", "Term-ID"});
                    put(StringId.receipt_cashier_no.ordinal(), new String[] {"Cashier No", "Nr kasjera", "KassÃ¶rsnr", "Selgernr.", "Kasserer nr.", "Kassan nro", "Kassierernummer"});
                    put(StringId.receipt_customer_care.ordinal(), new String[] {"CALL CUSTOMER CARE", "ZADZWON DO OBSLUGI KLIENTA", "RING KUNDTJÃ„NST", "RING KUNDESERVICE", "KONTAKT KUNDESERVICE", "SOITA ASIAKASTUKEEN", "KUNDENDIENST ANRUFEN"});
                    put(StringId.receipt_login_fail.ordinal(), new String[] {"LOGON FAILED", "BLAD DANYCH LOGOWANIA", "LOGON MISSLYCKAD", "KUNNE IKKE LOGGE PÃ…", "LOGON MISLYKKEDES", "KYTKEYTYMINEN EPÃ„ONNISTUI", "LOGIN FEHLGESCHLAGEN"});
                    put(StringId.receipt_transaction_abort.ordinal(), new String[] {"TRANSACTION CANCELLED", "TRANSAKCJA ANULOWANA", "TRANSAKTION AVBRUTEN", "TRANSAKSJON AVBRUTT", "TRANSAKTION ANNULLERET", "TAPAHTUMA PERUUTETTU", "TRANSAKTION ABGEBROCHEN"});
                    put(StringId.receipt_cancelled.ordinal(), new String[] {"TRANSACTION CANCELLED", "TRANSAKCJA ANULOWANA", "AVBRUTEN", "AVBRUTT", "TRANSAKTION ANNULLERET", "TAPAHTUMA PERUUTETTU", "TRANSAKTION ABGEBROCHEN"});
                    put(StringId.receipt_contactless.ordinal(), new String[] {"CONTACTLESS", "ZBLIZENIOWO", "KONTAKTLÃ–S", "KONTAKTLÃ˜S", "KONTAKTFRI", "KOSKETUKSETON", "KONTAKTLOS"});
                }
            };

            // Both parties default to English until a caller assigns other languages on the shared
            // instance.
            mMerchantLanguage = Languages.en_GB;
            mCardholderLanguage = Languages.en_GB;
        }

        /**
         * Falls back to an empty string rather than null or an exception when the key has no entry
         * or its array is too short for the language. Callers can therefore concatenate the result
         * directly. Example: getString(Languages.sv_SE, StringId.receipt_total) uses key ordinal
         * 42 and language index 2, which gives "TOTALT". A null lang or key throws a
         * NullPointerException at the ordinal or value access.
         */
        public String getString(Languages lang, StringId key) {
            String res = "";

            int id = key.ordinal();
            int langId = lang.value;

            // Checking containsKey before get, plus the null test below, means a missing key and a
            // key mapped to null both leave res as the empty string.
            if(mStringLibrary.containsKey(id)) {
                String[] langArray = mStringLibrary.get(id);
                // The length guard keeps an out-of-range index from throwing
                // ArrayIndexOutOfBoundsException. A short array yields an empty string for the
                // missing languages instead.
                if(langArray != null && langArray.length > langId) {
                   res = langArray[langId];
                }
            }

            return res;
        }

        /**
         * Example: with mCardholderLanguage set to fi_FI, getLanguageString(Who.Cardholder,
         * StringId.receipt_purchase) looks up index 5 and returns "OSTO". A null who falls through
         * to the merchant language.
         */
        public String getLanguageString(Who who, StringId key) {
            Languages lang = (who == Who.Cardholder) ?  mCardholderLanguage : mMerchantLanguage;
            return getString(lang, key);
        }
        /**
         * Static shortcut that always uses the shared instance and the merchant language. For
         * example, with mMerchantLanguage still at its en_GB default,
         * merchTxt(StringId.receipt_MERCHANTCOPY) returns "MERCHANT COPY".
         */
        public static String merchTxt(StringId key) {
            return StringLibrary.getInstance().getLanguageString(Who.Merchant,key);
        }

        /**
         * Each constant's ordinal is its key in mStringLibrary. A new constant therefore needs a
         * matching put in the constructor, or getString returns an empty string for it.
         */
        public enum StringId {
            receipt_CARDHOLDERCOPY,
            receipt_MERCHANTCOPY,
            receipt_approved_online,
            receipt_approved_offline,
            receipt_declined_online,
            receipt_declined_offline,
            receipt_purchase,
            receipt_cashadvance,
            receipt_payment_code,
            receipt_pin_used,
            receipt_VerifiedByDevice,
            receipt_reversal,
            receipt_return,
            receipt_comms_failure,
            receipt_not_allowed,
            receipt_application_blocked,
            receipt_card_blocked,
            receipt_contact_provider,
            receipt_force_parameter,
            receipt_locally_denied,
            receipt_denied,
            receipt_online_only,
            receipt_store_full,
            receipt_technical_error,
            receipt_card_expired,
            receipt_pin_tries_exceeded,
            receipt_unable_to_verify_pin,
            receipt_debit_bank,
            receipt_credit_bank,
            receipt_ref_no,
            receipt_AID,
            receipt_TVR,
            receipt_TSI,
            receipt_debit_authorisation,
            receipt_credit_authorisation,
            receipt_sign,
            receipt_cashier_signature,
            receipt_cashier_name,
            receipt_vat,
            receipt_acquirer_fee,
            receipt_cash_back,
            receipt_gratuity_amount,
            receipt_total,
            receipt_organisation,
            receipt_acquirer,
            receipt_terminal,
            receipt_cashier_no,
            receipt_customer_care,
            receipt_login_fail,
            receipt_transaction_abort,
            receipt_cancelled,
            receipt_contactless
        }


        /**
         * Linear search that stops at the first entry whose Iso639_1 equals the argument and
         * returns null if none match. Callers must handle the null result. The comparison calls
         * equals on the stored field, not on the argument.
         */
        public LanguageMetaData findByIso639_1(String iso) {

            LanguageMetaData metaData = null;

            for (int i = 0; i < mLanguageData.length; i++) {
                if(mLanguageData[i].Iso639_1.equals(iso)) {
                    metaData = mLanguageData[i];
                    break;
                }
            }

            return metaData;
        }

        /**
         * Public, so callers can read or replace entries. findByIso639_1 searches whatever the
         * array holds at the time of the call.
         */
        public LanguageMetaData[] mLanguageData;
        /**
         * Private and filled once in the constructor. Keys are StringId ordinals, and values are
         * translation arrays indexed by Languages.value.
         */
        private Map<Integer, String[]> mStringLibrary;

}
