/*
 * Holds an RSS channel as a flat list of named child elements kept in the inherited XmlElement
 * store. Getters and setters map each field to a getText or setText path. Nested parts such as
 * image and textInput are stored as children named with a path prefix like "image/title", not as
 * real nested elements. XmlElement's writers skip children with those prefixes, so writeImage and
 * writeTextInput are the only way they reach output, and each writes its block only when its
 * required fields are non-empty. A new channel always starts with generator and docs children.
 */
package MiteRex;

public class RssChannel extends XmlElement implements Cloneable {
    /**
     * Empty title and description still create children. Having no content, they would serialize
     * as self-closing tags such as "<title/>".
     */
    public RssChannel() {
        this("", "");
    }

    public RssChannel(String channelTitle, String description) {
        super("channel", "");
        // reset runs before the title and description are set, so the children are created in the
        // order generator, docs, title, description.
        reset();
        // setText also marks this element modified, so a new channel is always in the modified
        // state.
        super.modified = true;
        setChannelTitle(channelTitle);
        setDescription(description);
    }

    public void reset() {
        // super.reset clears children and attributes and sets modified to false. The two setText
        // calls that follow set it true again, so a reset channel holds exactly the generator and
        // docs children and is marked modified.
        super.reset();
        setGenerator("IP*Works! Version 8.0 RSS Component");
        setDocs("http://backend.userland.com/rss2");
    }

    /**
     * getText returns "" when no child with this name exists.
     */
    public String getCategory() throws ControlException {
        return super.getText("category");
    }

    /**
     * Returns the domain attribute of the category child. It is "" when there is no category
     * child, but null when that child exists without the attribute.
     */
    public String getCategoryDomain() throws ControlException {
        return super.getText("category@domain");
    }

    public String getTitle() throws ControlException {
        return super.getText("title");
    }

    public String getDescription() throws ControlException {
        return super.getText("description");
    }

    public String getCopyright() throws ControlException {
        return super.getText("copyright");
    }

    public String getDocs() throws ControlException {
        return super.getText("docs");
    }

    public String getGenerator() throws ControlException {
        return super.getText("generator");
    }

    /**
     * The image values live in children named "image/..." directly under the channel. parseFrom
     * gives that name to children of an image element, matching the parent's name
     * case-insensitively.
     */
    public String getImageDescription() throws ControlException {
        return super.getText("image/description");
    }

    public String getImageHeight() throws ControlException {
        return super.getText("image/height");
    }

    public String getImageLink() throws ControlException {
        return super.getText("image/link");
    }

    public String getImageTitle() throws ControlException {
        return super.getText("image/title");
    }

    public String getImageUrl() throws ControlException {
        return super.getText("image/url");
    }

    public String getImageWidth() throws ControlException {
        return super.getText("image/width");
    }

    public String getLanguage() throws ControlException {
        return super.getText("language");
    }

    public String getLastBuildDate() throws ControlException {
        return super.getText("lastBuildDate");
    }

    public String getLink() throws ControlException {
        return super.getText("link");
    }

    public String getManagingEditor() throws ControlException {
        return super.getText("managingEditor");
    }

    public String getPubDate() throws ControlException {
        return super.getText("pubDate");
    }

    /**
     * skipDays and skipHours are each kept as one text value, not as a list of day or hour
     * entries.
     */
    public String getSkipDays() throws ControlException {
        return super.getText("skipDays");
    }

    public String getSkipHours() throws ControlException {
        return super.getText("skipHours");
    }

    /**
     * A parsed child lands under "textInput/..." only when its parent element is named exactly
     * "textinput" in lowercase.
     */
    public String getTextInputDescription() throws ControlException {
        return super.getText("textInput/description");
    }

    public String getTextInputLink() throws ControlException {
        return super.getText("textInput/link");
    }

    public String getTextInputName() throws ControlException {
        return super.getText("textInput/name");
    }

    public String getTextInputTitle() throws ControlException {
        return super.getText("textInput/title");
    }

    /**
     * Reads the same "title" child as getTitle, so the two always agree.
     */
    public String getChannelTitle() throws ControlException {
        return super.getText("title");
    }

    public String getTtl() throws ControlException {
        return super.getText("ttl");
    }

    public String getWebMaster() throws ControlException {
        return super.getText("webMaster");
    }

    /**
     * A setter whose child does not exist yet appends it at the end. Child order therefore follows
     * the order in which fields were first set, and each set marks the channel modified.
     */
    public void setCategory(String category) throws ControlException {
        super.setText("category", category);
    }

    /**
     * Calling this before setCategory creates a category child with an empty value that carries
     * only the domain attribute.
     */
    public void setCategoryDomain(String categoryDomain) throws ControlException {
        super.setText("category@domain", categoryDomain);
    }

    public void setTitle(String title) throws ControlException {
        super.setText("title", title);
    }

    public void setDescription(String description) throws ControlException {
        super.setText("description", description);
    }

    public void setCopyright(String copyright) throws ControlException {
        super.setText("copyright", copyright);
    }

    public void setDocs(String docs) throws ControlException {
        super.setText("docs", docs);
    }

    public void setGenerator(String generator) throws ControlException {
        super.setText("generator", generator);
    }

    public void setImageDescription(String imageDescription) throws ControlException {
        super.setText("image/description", imageDescription);
    }

    public void setImageHeight(String imageHeight) throws ControlException {
        super.setText("image/height", imageHeight);
    }

    public void setImageLink(String imageLink) throws ControlException {
        super.setText("image/link", imageLink);
    }

    public void setImageTitle(String imageTitle) throws ControlException {
        super.setText("image/title", imageTitle);
    }

    public void setImageUrl(String imageUrl) throws ControlException {
        super.setText("image/url", imageUrl);
    }

    public void setImageWidth(String imageWidth) throws ControlException {
        super.setText("image/width", imageWidth);
    }

    public void setLanguage(String language) throws ControlException {
        super.setText("language", language);
    }

    public void setLastBuildDate(String lastBuildDate) throws ControlException {
        super.setText("lastBuildDate", lastBuildDate);
    }

    public void setLink(String link) throws ControlException {
        super.setText("link", link);
    }

    public void setManagingEditor(String managingEditor) throws ControlException {
        super.setText("managingEditor", managingEditor);
    }

    public void setPubDate(String pubDate) throws ControlException {
        super.setText("pubDate", pubDate);
    }

    public void setSkipDays(String skipDays) throws ControlException {
        super.setText("skipDays", skipDays);
    }

    public void setSkipHours(String skipHours) throws ControlException {
        super.setText("skipHours", skipHours);
    }

    public void setTextInputDescription(String textInputDescription) throws ControlException {
        super.setText("textInput/description", textInputDescription);
    }

    public void setTextInputLink(String textInputLink) throws ControlException {
        super.setText("textInput/link", textInputLink);
    }

    public void setTextInputName(String textInputName) throws ControlException {
        super.setText("textInput/name", textInputName);
    }

    public void setTextInputTitle(String textInputTitle) throws ControlException {
        super.setText("textInput/title", textInputTitle);
    }

    /**
     * Writes the same "title" child as setTitle.
     */
    public void setChannelTitle(String channelTitle) throws ControlException {
        super.setText("title", channelTitle);
    }

    public void setTtl(String ttl) throws ControlException {
        super.setText("ttl", ttl);
    }

    public void setWebMaster(String webMaster) throws ControlException {
        super.setText("webMaster", webMaster);
    }

    public void writeImage(StringBuffer output) {
        // The image block is written only when title, url and link are all non-empty; the other
        // three fields are optional.
        if (getImageTitle().length() == 0 || getImageUrl().length() == 0 || getImageLink().length() == 0) {
            return;
        }
        // Lines end with CRLF to match the output of XmlElement's writers.
        output.append("<image>\r\n<title>" + getImageTitle() + "</title>\r\n");
        output.append("<url>" + getImageUrl() + "</url>\r\n");
        output.append("<link>" + getImageLink() + "</link>\r\n");
        if (getImageDescription().length() > 0) {
            output.append("<description>" + getImageDescription() + "</description>\r\n");
        }
        if (getImageHeight().length() > 0) {
            output.append("<height>" + getImageHeight() + "</height>\r\n");
        }
        if (getImageWidth().length() > 0) {
            output.append("<width>" + getImageWidth() + "</width>\r\n");
        }
        output.append("</image>\r\n");
    }

    public void writeTextInput(StringBuffer output) {
        // All four textinput fields must be non-empty, or nothing is written.
        if (getTextInputDescription().length() == 0 || getTextInputLink().length() == 0 || getTextInputName().length() == 0 || getTextInputTitle().length() == 0) {
            return;
        }
        // The tag written here is lowercase textinput. When such output is parsed again, its
        // children map back to the "textInput/" names these getters read.
        output.append("<textinput>\r\n<description>" + getTextInputDescription() + "</description>\r\n");
        output.append("<link>" + getTextInputLink() + "</link>\r\n");
        output.append("<name>" + getTextInputName() + "</name>\r\n");
        output.append("<title>" + getTextInputTitle() + "</title>\r\n</textinput>\r\n");
    }

    /**
     * Starts from a new RssChannel, clears its constructor's default children, then appends this
     * channel's children. Cloneable children are cloned and any others are shared.
     */
    public Object clone() {
        // The copy is built by the constructor, so it is named "channel" and marked modified
        // whatever this channel's state.
        java.util.Vector clone = new RssChannel();
        clone.removeAllElements();
        for (int i = 0; i < size(); i++) {
            if (elementAt(i) instanceof Cloneable) {
                // Assumes that every Cloneable child is an XmlElement; any other Cloneable child
                // would fail this cast with a ClassCastException.
                clone.add(((XmlElement) elementAt(i)).clone());
            } else {
                clone.add(elementAt(i));
            }
        }
        return clone;
    }
}
