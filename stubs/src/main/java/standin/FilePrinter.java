// Stand-in for a printer, which this machine lacks. The JDK finds this print service lookup through
// META-INF/services/javax.print.PrintServiceLookup; it offers the JDK's PostScript stream print service,
// which the print dialog lists as "Postscript output", and which writes each print job to a file of
// its own: printed/job-<time>.ps under the user's home folder (made when the job writes its first byte).
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

public class FilePrinter extends PrintServiceLookup {

    /** The folder of the printed files. */
    public static File folder() {
        return new File(System.getProperty("user.home"), "printed");
    }

    private PrintService service() {
        OutputStream job = new OutputStream() {
            private OutputStream file;

            private OutputStream file() throws IOException {
                if (file == null) {
                    folder().mkdirs();
                    file = new FileOutputStream(new File(folder(), "job-" + System.currentTimeMillis() + ".ps"));
                }
                return file;
            }

            public void write(int b) throws IOException {
                file().write(b);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                file().write(b, off, len);
            }

            public void close() throws IOException {
                if (file != null)
                    file.close();
            }
        };
        return StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE,
                "application/postscript")[0].getPrintService(job);
    }

    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        PrintService service = service();
        return flavor == null || service.isDocFlavorSupported(flavor) ? new PrintService[] { service } : new PrintService[0];
    }

    public PrintService[] getPrintServices() {
        return new PrintService[] { service() };
    }

    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    public PrintService getDefaultPrintService() {
        return service();
    }
}
