// Part of the stand-in server (see StandInServer): the accounts of the data folder and the check of
// the credentials that a call carries. An account is a folder accounts/<name>/ that holds
// account.properties (userName, password, memberId, lastName, nrdsNumber) and profile.xml.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Account {

    public final File folder;
    public final Properties props = new Properties();

    Account(File folder) throws IOException {
        this.folder = folder;
        try (InputStream in = new FileInputStream(new File(folder, "account.properties"))) {
            props.load(in);
        }
    }

    public String get(String key) {
        return props.getProperty(key, "");
    }

    public String memberId() {
        return get("memberId");
    }

    /** A file of this account's folder. */
    public File file(String name) {
        return new File(folder, name);
    }

    static Account find(StandInServer server, String key, String value) throws IOException {
        File[] folders = server.file("accounts").listFiles(File::isDirectory);
        if (folders != null && value.length() > 0)
            for (File f : folders) {
                Account a = new Account(f);
                if (a.get(key).equalsIgnoreCase(value))
                    return a;
            }
        return null;
    }

    /**
     * The account that the call's credentials name: user name and password, or NRDS last name and
     * number, or the member id (credentials' UserId, or the memberId parameter) of a signed-in session.
     */
    static Account authenticate(StandInServer server, StandInServer.Call call) throws StandInServer.Refused {
        String user = call.text("credentials", "UserName");
        String password = call.text("credentials", "Password");
        String userId = call.text("credentials", "UserId");
        if (userId.length() == 0)
            userId = call.text("memberId");
        try {
            Account a;
            if (password.length() > 0) {
                a = find(server, "userName", user);
                if (a != null && a.get("password").equals(password))
                    return a;
                throw new StandInServer.Refused("Invalid user name or password");
            }
            if (user.length() > 0) {
                a = find(server, "lastName", user);
                if (a != null && a.get("nrdsNumber").equals(userId))
                    return a;
                throw new StandInServer.Refused("Invalid NRDS number or last name");
            }
            a = find(server, "memberId", userId);
            if (a != null)
                return a;
        } catch (IOException e) {
            throw new StandInServer.Refused("Account store unreadable: " + e.getMessage());
        }
        throw new StandInServer.Refused("Invalid credentials");
    }
}
