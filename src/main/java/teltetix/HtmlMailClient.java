package teltetix;

import MiteRex.AttachmentPart;
import MiteRex.ControlException;
import MiteRex.ImageData;
import MiteRex.SmtpClient;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The engine behind Htmlmailer: an SmtpClient that builds an HTML message with its images and
 * attached files as MIME (multipart/related for the HTML and its images, multipart/mixed around
 * it when files are attached) and sends it as the message body.
 */
public class HtmlMailClient extends SmtpClient {

  public HtmlMailClient(Object listener, Object synchronizer) {
    super(listener, synchronizer);
  }

  public Vector attachments = new Vector();
  public Vector images = new Vector();
  public String messageHtml = "";
  public String messageText = "";
  public String htmlFile = "";
  public boolean parseHtml = true;

  private static final Pattern IMG_SRC = Pattern.compile("(<img\\b[^>]*?\\bsrc\\s*=\\s*)([\"']?)([^\"'\\s>]+)\\2", Pattern.CASE_INSENSITIVE);

  /**
   * With parseHTML set, each img src that is not already a cid: reference becomes an entry of the
   * images list (file = the src, a new content id) and the src is rewritten to that cid.
   */
  public void setMessageHtml(String html) {
    html = html == null ? "" : html;
    images.clear();
    if (parseHtml) {
      Matcher m = IMG_SRC.matcher(html);
      StringBuffer sb = new StringBuffer();
      while (m.find()) {
        String src = m.group(3);
        if (src.toLowerCase().startsWith("cid:")) {
          m.appendReplacement(sb, Matcher.quoteReplacement(m.group(0)));
          continue;
        }
        ImageData image = new ImageData("image" + images.size() + "." + Long.toHexString(System.currentTimeMillis()) + "@" + "htmlmailer");
        image.setFile(src);
        images.add(image);
        m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(2) + "cid:" + image.id + m.group(2)));
      }
      m.appendTail(sb);
      html = sb.toString();
    }
    messageHtml = html;
  }

  public void setHtmlFile(String file) {
    htmlFile = file == null ? "" : file;
    if (htmlFile.length() > 0) {
      try {
        FileInputStream in = new FileInputStream(htmlFile);
        try {
          setMessageHtml(new String(readAll(in), "UTF-8"));
        } finally {
          in.close();
        }
      } catch (IOException e) {
        throw new ControlException(303, "Can not read file " + htmlFile + ": " + e.getMessage());
      }
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  private static byte[] readFile(String file) {
    try {
      FileInputStream in = new FileInputStream(file);
      try {
        return readAll(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new ControlException(303, "Can not read file " + file + ": " + e.getMessage());
    }
  }

  private static void appendBase64(StringBuffer sb, byte[] data) {
    String b64 = Base64.getMimeEncoder(76, "\r\n".getBytes()).encodeToString(data);
    sb.append(b64).append("\r\n");
  }

  private static String contentTypeOf(String name) {
    String type = java.net.URLConnection.guessContentTypeFromName(name);
    return type == null ? "application/octet-stream" : type;
  }

  private static String baseName(String file) {
    return file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1);
  }

  /**
   * Builds the MIME body, puts its content type in the headers and sends it with sendMail.
   * The user's own OtherHeaders are kept ahead of the MIME headers and restored afterwards.
   */
  public void sendHtml() {
    String boundary = "----=_htmlmailer_" + Long.toHexString(System.nanoTime());
    StringBuffer sb = new StringBuffer("This is a multi-part message in MIME format.\r\n\r\n");
    String related = boundary + "_rel";
    String type = "multipart/related; boundary=\"" + related + "\"; type=\"text/html\"";
    if (attachments.size() > 0) {
      sb.append("--").append(boundary).append("\r\nContent-Type: ").append(type).append("\r\n\r\n");
      type = "multipart/mixed; boundary=\"" + boundary + "\"";
    }
    if (messageText.length() > 0) {
      String alt = boundary + "_alt";
      sb.append("--").append(related).append("\r\nContent-Type: multipart/alternative; boundary=\"").append(alt).append("\"\r\n\r\n");
      sb.append("--").append(alt).append("\r\nContent-Type: text/plain; charset=\"UTF-8\"\r\nContent-Transfer-Encoding: base64\r\n\r\n");
      appendBase64(sb, messageText.getBytes(java.nio.charset.StandardCharsets.UTF_8));
      sb.append("--").append(alt).append("\r\nContent-Type: text/html; charset=\"UTF-8\"\r\nContent-Transfer-Encoding: base64\r\n\r\n");
      appendBase64(sb, messageHtml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
      sb.append("--").append(alt).append("--\r\n");
    } else {
      sb.append("--").append(related).append("\r\nContent-Type: text/html; charset=\"UTF-8\"\r\nContent-Transfer-Encoding: base64\r\n\r\n");
      appendBase64(sb, messageHtml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
    for (int i = 0; i < images.size(); i++) {
      ImageData image = (ImageData) images.get(i);
      String imageType = image.getImageType();
      sb.append("--").append(related).append("\r\nContent-Type: ")
        .append(imageType != null && imageType.length() > 0 ? imageType : contentTypeOf(image.getFile()))
        .append("; name=\"").append(baseName(image.getFile())).append("\"\r\nContent-Transfer-Encoding: base64\r\nContent-ID: <")
        .append(image.id).append(">\r\nContent-Disposition: inline\r\n\r\n");
      appendBase64(sb, readFile(image.getFile()));
    }
    sb.append("--").append(related).append("--\r\n");
    for (int i = 0; i < attachments.size(); i++) {
      AttachmentPart part = (AttachmentPart) attachments.get(i);
      String file = part.getFileName();
      String name = part.name != null && part.name.length() > 0 ? part.name : baseName(file);
      byte[] data;
      try {
        data = part.getStream() != null ? readAll(part.getStream()) : readFile(file);
      } catch (IOException e) {
        throw new ControlException(303, "Can not read attachment " + name + ": " + e.getMessage());
      }
      sb.append("--").append(boundary).append("\r\nContent-Type: ").append(contentTypeOf(name)).append("; name=\"").append(name)
        .append("\"\r\nContent-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=\"").append(name).append("\"\r\n\r\n");
      appendBase64(sb, data);
    }
    if (attachments.size() > 0) {
      sb.append("--").append(boundary).append("--\r\n");
    }
    String userHeaders = getOtherHeaders();
    try {
      setOtherHeaders((userHeaders.length() > 0 ? userHeaders + "\r\n" : "") + "MIME-Version: 1.0\r\nContent-Type: " + type);
      setContentName(sb.toString());
      sendMail();
    } finally {
      setOtherHeaders(userHeaders);
    }
  }
}
