/*
 * Holds an RSS channel as an XmlElement whose child values are read and written by key paths such
 * as "title", "image/url" or "category@domain", through the inherited getValue and setValue. The
 * constructors call reset, which fills default generator and docs values, then set the title and
 * description. Each getter and setter only passes its fixed key to the inherited method.
 * appendImageXml and appendTextInputXml write the image and text-input blocks into a caller's
 * StringBuffer only when their required values are set. clone copies the children into a fresh
 * channel.
 */
package EvnoTo;

import java.util.Vector;

/**
 * An object of this type represents a channel element.
 * <p>The RssChannel extends XmlElement, for
 * convenience.  That is, you need not use <code>setValue()</code>
 * and <code>getValue()</code> when using channel methods; but instead,
 * you may just call methods on the channel itself.  Each
 * method has a <code>getXXX()</code> and <code>setXXX()</code> pair
 * to simplify value retrieval and specification.</p>
 */
public class RssChannel extends XmlElement {
  /**
   * An empty title and description are still written, so the channel starts with those keys
   * present but empty.
   */
  public RssChannel() {
    this("", "");
  }
	
  public RssChannel(String title, String description) {
    super("channel", "");
    // reset must come before the title and description are set; otherwise the inherited reset
    // could clear them.
    reset();
    // The channel is marked modified right after construction, even though only defaults have been
    // set.
    modified = true;
    setChannelTitle(title);
    setDescription(description);
  }
  
  /**
   * Calling reset again restores the generator and docs defaults after the inherited reset has
   * run.
   */
  public void reset() {
    super.reset();
    setGenerator("IP*Works! Version 8.0 RSS Component");
    setDocs("http://backend.userland.com/rss2");
  }
  //Getters
							
  public String getCategory() throws TelteTixException {
    // Every getter throws TelteTixException, which is unchecked, so callers such as appendImageXml
    // need not declare it.
    return getValue("category");
  }
  public String getCategoryDomain() throws TelteTixException {
    // The '@' key form is passed on unchanged to the inherited getValue, as are the slash paths
    // used by the image and textInput getters.
    return getValue("category@domain");
  }
  public String getTitle() throws TelteTixException {
    // Reads the same "title" key as getChannelTitle, so both always return the same value.
    return getValue("title");
  }
  public String getDescription() throws TelteTixException {
    return getValue("description");
  }
  public String getDocs() throws TelteTixException {
    return getValue("docs");
  }
  public String getGenerator() throws TelteTixException {
    return getValue("generator");
  }
  public String getImageDescription() throws TelteTixException {
    // The six image getters feed appendImageXml, which needs title, url and link to be non-empty.
    return getValue("image/description");
  }
  public String getImageHeight() throws TelteTixException {
    return getValue("image/height");
  }
  public String getImageLink() throws TelteTixException {
    return getValue("image/link");
  }
  public String getImageTitle() throws TelteTixException {
    return getValue("image/title");
  }
  public String getImageUrl() throws TelteTixException {
    return getValue("image/url");
  }
  public String getImageWidth() throws TelteTixException {
    return getValue("image/width");
  }
  public String getLanguage() throws TelteTixException {
    return getValue("language");
  }
  public String getLastBuildDate() throws TelteTixException {
    return getValue("lastBuildDate");
  }
  public String getLink() throws TelteTixException {
    return getValue("link");
  }
  public String getManagingEditor() throws TelteTixException {
    return getValue("managingEditor");
  }
  public String getPubDate() throws TelteTixException {
    return getValue("pubDate");
  }
  public String getSkipDays() throws TelteTixException {
    // skipDays and skipHours are read as single strings under their keys; nothing here splits them
    // into days or hours.
    return getValue("skipDays");
  }
  public String getSkipHours() throws TelteTixException {
    return getValue("skipHours");
  }
  public String getTextInputDescription() throws TelteTixException {
    // The four textInput getters feed appendTextInputXml, which writes nothing unless all four are
    // non-empty.
    return getValue("textInput/description");
  }
  public String getTextInputLink() throws TelteTixException {
    return getValue("textInput/link");
  }
  public String getTextInputName() throws TelteTixException {
    return getValue("textInput/name");
  }
  public String getTextInputTitle() throws TelteTixException {
    return getValue("textInput/title");
  }
  public String getChannelTitle() throws TelteTixException {
    // Same key as getTitle.
    return getValue("title");
  }
  public String getTtl() throws TelteTixException {
    return getValue("ttl");
  }
  public String getWebMaster() throws TelteTixException {
    return getValue("webMaster");
  }
  
  //Setters
	
  public void findAttribute(String buffer) throws TelteTixException {
    // Despite its name, this setter writes the "category" key, the one getCategory reads.
    setValue("category", buffer);
  }
  public void setCategoryDomain(String buffer) throws TelteTixException {
    setValue("category@domain", buffer);
  }
  public void setTitle(String buffer) throws TelteTixException {
    // Shares the "title" key with setChannelTitle; whichever runs last wins.
    setValue("title", buffer);
  }
  public void setDescription(String buffer) throws TelteTixException {
    setValue("description", buffer);
  }
  public void setDocs(String buffer) throws TelteTixException {
    setValue("docs", buffer);
  }
  public void setGenerator(String buffer) throws TelteTixException {
    // The value set here is replaced by the default whenever reset runs.
    setValue("generator", buffer);
  }
  public void setImageDescription(String buffer) throws TelteTixException {
    // The image setters write the values that appendImageXml reads back; setting only some of
    // title, url and link leaves the block unwritten.
    setValue("image/description", buffer);
  }
  public void setImageHeight(String buffer) throws TelteTixException {
    setValue("image/height", buffer);
  }
  public void setImageLink(String buffer) throws TelteTixException {
    setValue("image/link", buffer);
  }
  public void setImageTitle(String buffer) throws TelteTixException {
    setValue("image/title", buffer);
  }
  public void setImageUrl(String buffer) throws TelteTixException {
    setValue("image/url", buffer);
  }
  public void setImageWidth(String buffer) throws TelteTixException {
    setValue("image/width", buffer);
  }
  public void setLanguage(String buffer) throws TelteTixException {
    setValue("language", buffer);
  }
  public void setLastBuildDate(String buffer) throws TelteTixException {
    setValue("lastBuildDate", buffer);
  }
  public void setLink(String buffer) throws TelteTixException {
    setValue("link", buffer);
  }
  public void setManagingEditor(String buffer) throws TelteTixException {
    setValue("managingEditor", buffer);
  }
  public void setPubDate(String buffer) throws TelteTixException {
    setValue("pubDate", buffer);
  }
  public void setSkipDays(String buffer) throws TelteTixException {
    // Stored as given; the format of skipDays and skipHours is not checked.
    setValue("skipDays", buffer);
  }
  public void setSkipHours(String buffer) throws TelteTixException {
    setValue("skipHours", buffer);
  }
  public void setTextInputDescription(String buffer) throws TelteTixException {
    // A text-input block appears only after all four of these setters have been given non-empty
    // values.
    setValue("textInput/description", buffer);
  }
  public void setTextInputLink(String buffer) throws TelteTixException {
    setValue("textInput/link", buffer);
  }
  public void setTextInputName(String buffer) throws TelteTixException {
    setValue("textInput/name", buffer);
  }
  public void setTextInputTitle(String buffer) throws TelteTixException {
    setValue("textInput/title", buffer);
  }
  public void setChannelTitle(String buffer) throws TelteTixException {
    // The constructor calls this setter with its title argument.
    setValue("title", buffer);
  }
  public void setTtl(String buffer) throws TelteTixException {
    setValue("ttl", buffer);
  }
  public void setWebMaster(String buffer) throws TelteTixException {
    setValue("webMaster", buffer);
  }

  /**
   * Returns without appending anything when any of title, url or link is empty. For example, a url
   * and link with no title produce no image block at all.
   */
  public void appendImageXml(StringBuffer sb) {
    if (getImageTitle().length() == 0 ||
        getImageUrl().length() == 0 || 
        getImageLink().length() == 0 )
      return;
    // Values are inserted as they are, and each line ends with CRLF.
    sb.append("<image>\r\n<title>" + getImageTitle() + "</title>\r\n");
    sb.append("<url>" + getImageUrl() + "</url>\r\n");
    sb.append("<link>" + getImageLink() + "</link>\r\n");
    // Description, height and width are optional; each appears only when it is non-empty.
    if ( getImageDescription().length() > 0 )
      sb.append("<description>" + getImageDescription() + "</description>\r\n");
    if ( getImageHeight().length() > 0 )
      sb.append("<height>" + getImageHeight() + "</height>\r\n");
    if ( getImageWidth().length() > 0 )
      sb.append("<width>" + getImageWidth() + "</width>\r\n");
    sb.append("</image>\r\n");
  }

  /**
   * Requires all four values to be non-empty; a single empty one suppresses the whole block.
   */
  public void appendTextInputXml(StringBuffer sb) {
    if (getTextInputDescription().length() == 0 ||
        getTextInputLink().length() == 0 ||
        getTextInputName().length() == 0 ||
        getTextInputTitle().length() == 0 )
      return;

    // The tag is written in lowercase as "textinput", while the keys it reads use "textInput".
    sb.append("<textinput>\r\n<description>" + getTextInputDescription() + "</description>\r\n");
    sb.append("<link>" + getTextInputLink() + "</link>\r\n");
    sb.append("<name>" + getTextInputName() + "</name>\r\n");
    sb.append("<title>" + getTextInputTitle() + "</title>\r\n</textinput>\r\n");
  }

  /**
   * Builds a fresh RssChannel, drops the children its reset() and constructor made, then appends
   * the children of this channel.
   */
  public Object clone()
  {
    Vector c = new RssChannel();  
    c.removeAllElements();
    for (int i = 0; i < this.size(); i++) {
      // The cast assumes every Cloneable child is an XmlElement; other children are added by
      // reference and stay shared between the two channels.
      if (this.elementAt(i) instanceof Cloneable) {
        c.add(((XmlElement)this.elementAt(i)).clone());
      } else {
        c.add(this.elementAt(i));
      }
    }
    return c;
  }

}
