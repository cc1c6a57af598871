package br.com.sylabex.javaformsapplication.desktop;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.FormUserProperties;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.ZipFormServices;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

//
// The users known on this computer, kept in users.xml in the user folder, and the one signed in.
// It opens the sign-in dialog (FormSelectUserLogin) and the user's properties.
//
public class UsersManager {

    private static final String USERS_FILE = "users.xml";

    public ArrayList<LocalUser> localUsers = new ArrayList<LocalUser>();
    public LocalUser currentUser = null;
    // set by the sign-in dialog when it has just created the first profile
    public boolean isFirstUserJustCreated = false;

    private Frame _owner;
    private String _strUserPath;

    /**
     * Loads the users saved in userPath and makes the one with userId current.
     */
    public UsersManager(Frame owner, String userPath, String userId, String memberId) {
        _owner = owner;
        _strUserPath = userPath;
        load();
        for (LocalUser user : localUsers) {
            boolean sameMember = memberId != null && memberId.length() > 0
                    && memberId.equalsIgnoreCase(user.userProfile._strMemberId);
            if (user._strUserID.equalsIgnoreCase(userId) || sameMember) {
                currentUser = user;
                break;
            }
        }
    }

    private File getUsersFile() {
        return new File(_strUserPath, USERS_FILE);
    }

    private void load() {
        localUsers.clear();
        File file = getUsersFile();
        if (!file.isFile()) {
            return;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeName().equals("User")) {
                    LocalUser user = new LocalUser();
                    user.loadXml((Element) n);
                    localUsers.add(user);
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(_owner, file.getAbsolutePath() + "\n" + e.getMessage(),
                    Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
    }

    public void setCurrentUser(LocalUser user) {
        currentUser = user;
    }

    /**
     * Creates the user the page has signed in, by his user and member ids. Without a member id
     * the user signs in here.
     */
    public void createAdminUser(String userId, String memberId) {
        if (memberId == null || memberId.trim().length() == 0) {
            if (signIn(localUsers.isEmpty())) {
                return;
            }
        }
        LocalUser user = new LocalUser();
        user._strUserID = userId == null ? "" : userId;
        user.zfoMemberGuid = memberId == null ? "" : memberId;
        user.userProfile._strMemberId = user.zfoMemberGuid;
        localUsers.add(user);
        setCurrentUser(user);
        isFirstUserJustCreated = true;
    }

    // shows the sign-in dialog; true when a user has signed in
    private boolean signIn(boolean activation) {
        FormSelectUserLogin login = new FormSelectUserLogin(_owner);
        login.setUsersManager(this);
        if (activation) {
            login.setToActivation();
        }
        login.setLocationRelativeTo(null);
        login.setVisible(true);
        boolean signedIn = login.isAutenticated;
        login.dispose();
        if (signedIn) {
            save(MainPanel._FromApplet);
        }
        return signedIn;
    }

    /**
     * Opens the current user's properties; when signedIn is false, or nobody is signed in,
     * the user signs in first.
     */
    public void openUserManager(boolean signedIn) {
        if (!signedIn || currentUser == null) {
            if (!signIn(localUsers.isEmpty()) || currentUser == null) {
                return;
            }
        }
        FormUserProperties form = new FormUserProperties(_owner, this);
        form.setLocationRelativeTo(null);
        form.setVisible(true);
        boolean memberChanged = form.isMemberChanged;
        form.dispose();
        if (memberChanged) {
            reloadProfile();
        }
    }

    public void openEsignaturesProfile() {
        FormUserProperties form = new FormUserProperties(_owner, this, Resources.global.getString("ESIGNATURES_TAB"));
        form.setLocationRelativeTo(null);
        form.setVisible(true);
        form.dispose();
    }

    // the activation credentials have changed: the profile comes again from the server
    private void reloadProfile() {
        ZipFormServices webService = MainPanel.get_webService();
        webService.ResetCredentials(currentUser);
        try {
            currentUser.downloadProfile(webService);
            currentUser.loadOnlineOptions();
        } catch (RemoteCallFailure e) {
            JOptionPane.showMessageDialog(_owner, e.getMessage(), Resources.global.getString("ERROR"),
                    JOptionPane.ERROR_MESSAGE);
        }
        save(MainPanel._FromApplet);
    }

    /**
     * Writes the users file.
     */
    public void save() {
        File file = getUsersFile();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("Users");
            doc.appendChild(root);
            for (LocalUser user : localUsers) {
                Element node = doc.createElement("User");
                root.appendChild(node);
                user.saveXml(node);
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.transform(new DOMSource(doc), new StreamResult(file));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(_owner, file.getAbsolutePath() + "\n" + e.getMessage(),
                    Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes the users file and, online, keeps the current user's preferences on the server too.
     */
    public void save(boolean online) {
        save();
        if (online && currentUser != null && MainPanel.get_webService() != null) {
            try {
                MainPanel.get_webService().saveZFOUserPreferences(currentUser.getOptionsXml());
            } catch (RemoteCallFailure e) {
                JOptionPane.showMessageDialog(_owner, e.getMessage(), Resources.global.getString("ERROR"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
