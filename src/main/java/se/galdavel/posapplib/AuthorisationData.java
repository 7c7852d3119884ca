package se.galdavel.posapplib;

/**
 * The host's answer to the authorisation of a card payment.
 */
public class AuthorisationData {
    /**
     * Read as text from the intent, so null when the extra is absent.
     */
    private String approvalCode;
    /**
     * Null when the extra is absent or is not an AuthorisationMethod name.
     */
    private AuthorisationMethod authorisationMethod;
    private AuthorisingEntity authorisingEntity;
    private String financialInstitution;
    /**
     * Never null or empty once read, because the serialiser returns no object at all without it.
     */
    private String responseCode;

    public String getApprovalCode() { return approvalCode; }

    public void setApprovalCode(String approvalCode) { this.approvalCode = approvalCode; }

    public AuthorisationMethod getAuthorisationMethod() { return authorisationMethod; }

    public void setAuthorisationMethod(AuthorisationMethod authorisationMethod) { this.authorisationMethod = authorisationMethod; }

    public AuthorisingEntity getAuthorisingEntity() { return authorisingEntity; }

    public void setAuthorisingEntity(AuthorisingEntity authorisingEntity) { this.authorisingEntity = authorisingEntity; }

    public String getFinancialInstitution() { return financialInstitution; }

    public void setFinancialInstitution(String financialInstitution) { this.financialInstitution = financialInstitution; }

    public String getResponseCode() { return responseCode; }

    public void setResponseCode(String responseCode) { this.responseCode = responseCode; }
}
