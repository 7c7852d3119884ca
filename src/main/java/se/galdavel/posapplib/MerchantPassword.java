package se.galdavel.posapplib;

class MerchantPassword {
    private String encryptedMerchantPassword;

    /**
     * Only this package and subclasses can set it, and the value is kept as given.
     */
    protected void setEncryptedMerchantPassword(String encryptedMerchantPassword) {
        this.encryptedMerchantPassword = encryptedMerchantPassword;
    }
}
