// Stand-in for the CryptoPro JCSP reader key store: the containers of the software token (stub.softtoken) as
// read-only key entries; a private key is given only for the token's PIN.
package ru.CryptoPro.JCSP;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import ru.CryptoPro.JCP.KeyStore.JCPPrivateKeyEntry;
import stub.softtoken.SoftContainer;
import stub.softtoken.SoftToken;

public final class JCSPKeyStore extends KeyStoreSpi {

    private List<SoftContainer> containers;

    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException {
        if (!SoftToken.isPresent()) {
            throw new IOException("No token in reader " + SoftToken.READER_NAME);
        }
        containers = SoftToken.getContainers();
    }

    private SoftContainer find(String alias) {
        if (containers == null) {
            throw new IllegalStateException("Key store is not loaded");
        }
        for (SoftContainer container : containers) {
            if (container.getName().equals(alias)) {
                return container;
            }
        }
        return null;
    }

    private SoftContainer unlock(String alias, char[] pin) throws UnrecoverableKeyException {
        SoftContainer container = find(alias);
        if (container == null) {
            return null;
        }
        try {
            if (!SoftToken.checkPin(pin)) {
                throw new UnrecoverableKeyException("Wrong PIN for container " + alias);
            }
        } catch (IOException e) {
            throw new UnrecoverableKeyException(e.toString());
        }
        return container;
    }

    @Override
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam)
            throws UnrecoverableEntryException {
        if (!(protParam instanceof KeyStore.PasswordProtection)) {
            throw new UnrecoverableEntryException("PIN required for container " + alias);
        }
        SoftContainer container;
        try {
            container = unlock(alias, ((KeyStore.PasswordProtection) protParam).getPassword());
        } catch (UnrecoverableKeyException e) {
            throw new UnrecoverableEntryException(e.getMessage());
        }
        if (container == null) {
            return null;
        }
        return new JCPPrivateKeyEntry(new JCSPPrivateKey(container), certificate(container));
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        SoftContainer container = find(alias);
        return container == null ? null : certificate(container);
    }

    private static Certificate certificate(SoftContainer container) {
        try {
            return new JCSPCertificate(container);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Enumeration<String> engineAliases() {
        List<String> aliases = new ArrayList<>();
        if (containers != null) {
            for (SoftContainer container : containers) {
                aliases.add(container.getName());
            }
        }
        return Collections.enumeration(aliases);
    }

    // Not used by the app.
    @Override
    public Key engineGetKey(String alias, char[] password) {
        // Throws for every alias in this stub, whereas KeyStoreSpi.engineGetKey returns the key or
        // null; here the private key comes only from engineGetEntry given a PasswordProtection
        // holding the token's PIN.
        throw new UnsupportedOperationException();
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        // Throws in this stub, whereas KeyStoreSpi returns true or false here; callers of this
        // stub can see the container names only through engineAliases.
        throw new UnsupportedOperationException();
    }

    @Override
    public int engineSize() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineDeleteEntry(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException();
    }
}
