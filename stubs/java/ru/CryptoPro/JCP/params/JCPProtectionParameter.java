// Stand-in for the CryptoPro JCP key protection parameter (ru.CryptoPro.JCP.params): the container's PIN given to
// KeyStore.getEntry. The two flags are accepted as the app passes them; the stand-in has no use for them.
package ru.CryptoPro.JCP.params;

import java.security.KeyStore;

public class JCPProtectionParameter extends KeyStore.PasswordProtection {

    public JCPProtectionParameter(char[] password, boolean flag1, boolean flag2) {
        super(password);
    }
}
