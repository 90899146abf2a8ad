/*
 * Part of the OA server stand-in (see OaServer): reads a multipart/form-data body (an upload,
 * e.g. the mail attachments of MailRoutes) into its parts: form fields and files.
 */
package oaserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    static final class Part {
        /** The form name of the part. */
        final String name;
        /** The file name, or null for a plain form field. */
        final String fileName;
        /** The part's Content-Type, or null when it has none. */
        final String contentType;
        final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private Multipart() {
    }

    /** The parts of the body; IllegalArgumentException when it is no multipart body. */
    static List<Part> parse(String contentType, byte[] body) {
        Matcher b = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (contentType == null || !contentType.startsWith("multipart/") || !b.find()) {
            throw new IllegalArgumentException("not multipart: " + contentType);
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        if (at < 0) throw new IllegalArgumentException("no boundary in the body");
        while (true) {
            int start = at + delimiter.length;
            // "--" after a delimiter closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) throw new IllegalArgumentException("part without headers");
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) throw new IllegalArgumentException("part without end");
            byte[] data = Arrays.copyOfRange(body, headersEnd + 4, next - 2); // CRLF before the delimiter
            String disposition = "";
            String type = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) disposition = line;
                if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
            }
            Matcher n = NAME.matcher(disposition);
            Matcher f = FILE_NAME.matcher(disposition);
            parts.add(new Part(n.find() ? n.group(1) : null, f.find() ? f.group(1) : null, type, data));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
