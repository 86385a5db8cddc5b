// Stand-in for the hardware token itself (shared by the PKCS#11 wrapper, reader bridge and CSP stand-ins):
// a folder named by the system property mig24.token.dir holding pin.txt (the user PIN) and one sub-folder per
// key container, each with certificate.pem and private-key.pem. The folder being there means the token is
// connected.
package stub.softtoken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SoftToken {

    /** Name of the reader that holds the token, as the PC/SC transport and the CSP provider know it. */
    public static final String READER_NAME = "SOFT_TOKEN_0";

    private SoftToken() {
    }

    public static File getDirectory() {
        String dir = System.getProperty("mig24.token.dir");
        if (dir == null || dir.isEmpty()) {
            throw new IllegalStateException("System property mig24.token.dir is not set");
        }
        return new File(dir);
    }

    public static boolean isPresent() {
        String dir = System.getProperty("mig24.token.dir");
        return dir != null && !dir.isEmpty() && new File(dir, "pin.txt").isFile();
    }

    public static boolean checkPin(char[] pin) throws IOException {
        String stored = new String(Files.readAllBytes(new File(getDirectory(), "pin.txt").toPath()),
                StandardCharsets.UTF_8).trim();
        return pin != null && Arrays.equals(stored.toCharArray(), pin);
    }

    /** Containers in name order. */
    public static List<SoftContainer> getContainers() throws IOException {
        File[] dirs = getDirectory().listFiles(File::isDirectory);
        List<SoftContainer> containers = new ArrayList<>();
        if (dirs == null) {
            return containers;
        }
        Arrays.sort(dirs);
        for (File dir : dirs) {
            containers.add(SoftContainer.load(dir));
        }
        return containers;
    }

    public static SoftContainer getContainerById(byte[] id) throws IOException {
        for (SoftContainer container : getContainers()) {
            if (Arrays.equals(container.getId(), id)) {
                return container;
            }
        }
        return null;
    }
}
