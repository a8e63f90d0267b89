package com.sellerex.id;

/**
 * Where the host keeps the accounts, the pending login and registration, and the tutorial flag,
 * when it does not let the SDK store them itself.
 */
public interface SupercellIdAccountStorage {
    IdAccount[] getAccounts();
    IdAccount getCurrentAccount();
    void forgetAccount(String supercellId, String scopedHashedAccountId);
    IdLoginDetails getPendingLogin();
    void setPendingLoginWithEmail(String email, boolean rememberMe);
    void clearPendingLogin();
    IdPendingRegistration getPendingRegistration();
    void setPendingRegistrationWithEmail(String email, boolean marketingOptIn);
    void clearPendingRegistration();
    boolean isTutorialComplete();
    void setTutorialComplete();
}
