package standin;

import br.com.sylabex.javaformsapplication.online.FormsApplet;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

// The program as the tests run it: the stand-in server on its port with a fresh data folder, and
// FormsApplet started in a frame, as AppletHost does, for the sample account. Once per test JVM.
@SuppressWarnings("removal")
public final class Running {

    public static final String MEMBER_ID = "{7D1E0001-0000-4000-8000-00000000B001}";
    public static StandInServer server;
    private static FormsApplet applet;

    private Running() {
    }

    static void wipe(File dir) throws Exception {
        if (dir.exists())
            try (var files = Files.walk(dir.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
    }

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            File data = new File("target/standin-data");
            wipe(data);
            StandInServer.seed(new File("stubs/data").toPath(), data.toPath());
            server = new StandInServer(data, 8765);
            server.start();
        }
        return server;
    }

    /** The started program's main panel, once its start has ended. */
    public static synchronized MainPanel program() throws Exception {
        if (applet == null) {
            server();
            wipe(new File(System.getProperty("user.home")));
            final Map<String, String> params = Map.of("userId", "pat.sample", "memberId", MEMBER_ID);
            SwingUtilities.invokeAndWait(() -> {
                JFrame frame = new JFrame("zipForm");
                applet = new FormsApplet();
                applet.setStub(new AppletStub() {
                    public boolean isActive() { return true; }
                    public URL getDocumentBase() { return null; }
                    public URL getCodeBase() { return null; }
                    public String getParameter(String name) { return params.get(name); }
                    public AppletContext getAppletContext() { return null; }
                    public void appletResize(int width, int height) { }
                });
                frame.getContentPane().add(applet);
                frame.setSize(1200, 850);
                frame.setVisible(true);
            });
            applet.init();
            applet.start();
            // the start's thread says the applet is initialized, then goes on (the documents tab closes any open transaction): let it end
            MainPanel.getInstance()._threadSave.join(60000);
        }
        return MainPanel.getInstance();
    }
}
