package standins.https;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for Facebook's picture server (a sign-in service's server), the https handler that
 * -Djava.protocol.handler.pkgs=standins installs. https://graph.facebook.com/<id>/picture answers
 * a plain PNG: one solid square in a colour of that user's own, as wide as its type asks (small
 * and square 50, normal 100, large 200, none 50). Any other address fails: there is no network.
 */
public class Handler extends URLStreamHandler {

    private static final Map<String, Integer> WIDTHS = Map.of("small", 50, "square", 50, "normal", 100, "large", 200);

    protected URLConnection openConnection(URL url) throws IOException {
        String[] path = url.getPath().split("/");
        if (!url.getHost().equals("graph.facebook.com") || path.length != 3 || !path[2].equals("picture")) {
            throw new IOException("no network here: " + url);
        }
        String type = "";
        for (String parameter : url.getQuery() == null ? new String[0] : url.getQuery().split("&")) {
            if (parameter.startsWith("type=")) type = parameter.substring("type=".length());
        }
        int width = WIDTHS.getOrDefault(type, 50);
        int[] pixels = new int[width * width];
        Arrays.fill(pixels, 0xFF000000 | path[1].hashCode());
        BufferedImage picture = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, width, width, pixels, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        // Unlike the JDK's https handler, this is no HttpURLConnection, so casting to one fails
        // and no status exists.
        return new URLConnection(url) {
            public void connect() {
            }

            public InputStream getInputStream() {
                return new ByteArrayInputStream(png.toByteArray());
            }
        };
    }
}
