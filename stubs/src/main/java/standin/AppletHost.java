// Stand-in for the applet's host, a browser's Java plug-in, which no longer exists: it puts FormsApplet
// in a JFrame, hands it the parameters given as name=value arguments, and calls init() and start().
//
//   java standin.AppletHost userId=pat.sample memberId={...} [guid=...] [lang=...]
package standin;

import br.com.sylabex.javaformsapplication.online.FormsApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

@SuppressWarnings("removal")
public class AppletHost {

    public static void main(String[] args) throws Exception {
        final Map<String, String> params = new HashMap<String, String>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            params.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        final FormsApplet[] holder = new FormsApplet[1];
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("zipForm");
            FormsApplet applet = holder[0] = new FormsApplet();
            applet.setStub(new AppletStub() {
                public boolean isActive() {
                    return true;
                }

                public URL getDocumentBase() {
                    return null;
                }

                public URL getCodeBase() {
                    return null;
                }

                public String getParameter(String name) {
                    return params.get(name);
                }

                public AppletContext getAppletContext() {
                    return null;
                }

                public void appletResize(int width, int height) {
                    frame.setSize(width, height);
                }
            });
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.getContentPane().add(applet);
            frame.setSize(1200, 850);
            frame.setVisible(true);
        });
        // as the plug-in did, on its own thread
        holder[0].init();
        holder[0].start();
    }
}
