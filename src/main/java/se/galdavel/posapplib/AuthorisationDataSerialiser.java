package se.galdavel.posapplib;

import android.content.Intent;

class AuthorisationDataSerialiser extends IntentSerialiser {

    /**
     * Every key starts with this prefix, keeping these fields apart from other extras in the same
     * intent.
     */
    protected static final String PREFIX = "se.galdavel.posapplib.AUTHDATA_";
    private static final String APPROVAL_CODE = PREFIX + "APPROVAL_CODE";
    private static final String AUTHORISATION_METHOD = PREFIX + "AUTHORISATION_METHOD";
    private static final String AUTHORISING_ENTITY = PREFIX + "AUTHORISING_ENTITY";
    private static final String FINANCIAL_INSTITUTION = PREFIX + "FINANCIAL_INSTITUTION";
    private static final String RESPONSE_CODE = PREFIX + "RESPONSE_CODE";

    /**
     * Returns null unless the host's response code is present.
     */
    protected static AuthorisationData readFromIntent(Intent intent) {
        AuthorisationData data = null;
        String responseCode = getString(intent, RESPONSE_CODE);

        // An empty code counts as absent, so the whole result is null.
        if (responseCode != null && responseCode.length() > 0) {
            data = new AuthorisationData();
            data.setResponseCode(responseCode);
            data.setApprovalCode(getString(intent, APPROVAL_CODE));
            // An unknown enum name leaves that field null instead of failing the whole read.
            data.setAuthorisationMethod(getEnum(intent, AUTHORISATION_METHOD, AuthorisationMethod.class));
            data.setAuthorisingEntity(getEnum(intent, AUTHORISING_ENTITY, AuthorisingEntity.class));
            data.setFinancialInstitution(getString(intent, FINANCIAL_INSTITUTION));
        }
        return data;
    }
}
