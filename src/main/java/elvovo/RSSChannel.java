package elvovo;

import EvnoTo.TelteTixException;
import EvnoTo.RssChannel;

/**
 * Wrapper around RssChannel in which every property forwards to channel, and setters rethrow its
 * exception as the package exception. Every value, including dates, image sizes, ttl and skip
 * lists, is a string passed through unparsed.
 */
public class RSSChannel implements Cloneable {
  /**
   * Constructors that build their own channel never leave this null. RSSChannel(RssChannel) stores
   * its argument as is, so null makes every accessor throw NullPointerException.
   */
  public RssChannel channel = null;

  public RSSChannel() {
    this.channel = new RssChannel();
  }

  /**
   * Sets only title and link; every other property keeps the defaults of RssChannel.
   */
  public RSSChannel(String title, String link) {
    this.channel = new RssChannel(title, "");
    this.channel.setLink(link);
  }

  /**
   * Shares the given channel object without copying, so edits here are visible to other holders of
   * it.
   */
  public RSSChannel(RssChannel channel) {
    this.channel = channel;
  }

  /**
   * A category to which this channel belongs to.
   */
  public String getCategory() {
    return this.channel.getCategory();
  }

  /**
   * A category to which this channel belongs to.
   */
  public void setCategory(String v) throws ElvoVoException {
    try {
      channel.findAttribute(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * A string that identifies a categorization taxonomy.
   */
  public String getCategoryDomain() {
    return this.channel.getCategoryDomain();
  }

  /**
   * A string that identifies a categorization taxonomy.
   */
  public void setCategoryDomain(String v) throws ElvoVoException {
    try {
      channel.setCategoryDomain(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The copyright notice for this channel.
   */
  public String getCopyright() {
    return this.channel.getValue("copyright");
  }

  /**
   * The copyright notice for this channel.
   */
  public void setCopyright(String v) throws ElvoVoException {
    try {
      channel.setValue("copyright", v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The description of this channel.
   */
  public String getDescription() {
    return this.channel.getDescription();
  }

  /**
   * The description of this channel.
   */
  public void setDescription(String v) throws ElvoVoException {
    try {
      channel.setDescription(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * A URL to a documentation for this RSS.
   */
  public String getDocs() {
    return this.channel.getDocs();
  }

  /**
   * A URL to a documentation for this RSS.
   */
  public void setDocs(String v) throws ElvoVoException {
    try {
      channel.setDocs(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The RSS Generator.
   */
  public String getGenerator() {
    return this.channel.getGenerator();
  }

  /**
   * The RSS Generator.
   */
  public void setGenerator(String v) throws ElvoVoException {
    try {
      channel.setGenerator(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The image alternative text.
   */
  public String getImageDescription() {
    return this.channel.getImageDescription();
  }

  /**
   * The image alternative text.
   */
  public void setImageDescription(String v) throws ElvoVoException {
    try {
      channel.setImageDescription(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The image height.
   */
  public String getImageHeight() {
    // Height is a string here, so any numeric check happens inside channel; "32" and "abc" are
    // both forwarded unchanged.
    return this.channel.getImageHeight();
  }

  /**
   * The image height.
   */
  public void setImageHeight(String v) throws ElvoVoException {
    try {
      channel.setImageHeight(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The image link.
   */
  public String getImageLink() {
    return this.channel.getImageLink();
  }

  /**
   * The image link.
   */
  public void setImageLink(String v) throws ElvoVoException {
    try {
      channel.setImageLink(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The image title.
   */
  public String getImageTitle() {
    return this.channel.getImageTitle();
  }

  /**
   * The image title.
   */
  public void setImageTitle(String v) throws ElvoVoException {
    try {
      channel.setImageTitle(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The image URL.
   */
  public String getImageUrl() {
    return this.channel.getImageUrl();
  }

  /**
   * The image URL.
   */
  public void setImageUrl(String v) throws ElvoVoException {
    try {
      channel.setImageUrl(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The image width.
   */
  public String getImageWidth() {
    // Width is handled like height: forwarded as a string with no conversion.
    return this.channel.getImageWidth();
  }

  /**
   * The image width.
   */
  public void setImageWidth(String v) throws ElvoVoException {
    try {
      channel.setImageWidth(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The language for this RSS channel.
   */
  public String getLanguage() {
    return this.channel.getLanguage();
  }

  /**
   * The language for this RSS channel.
   */
  public void setLanguage(String v) throws ElvoVoException {
    try {
      channel.setLanguage(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The last built date for this channel.
   */
  public String getLastBuildDate() {
    // Dates are passed through as text in whatever format the caller supplies, with no parsing or
    // reformatting here.
    return this.channel.getLastBuildDate();
  }

  /**
   * The last built date for this channel.
   */
  public void setLastBuildDate(String v) throws ElvoVoException {
    try {
      channel.setLastBuildDate(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The URL linking to the channels web site.
   */
  public String getLink() {
    return this.channel.getLink();
  }

  /**
   * The URL linking to the channels web site.
   */
  public void setLink(String v) throws ElvoVoException {
    try {
      channel.setLink(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The managing editor.
   */
  public String getManagingEditor() {
    return this.channel.getManagingEditor();
  }

  /**
   * The managing editor.
   */
  public void setManagingEditor(String v) throws ElvoVoException {
    try {
      channel.setManagingEditor(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The publish date for this channel.
   */
  public String getPubDate() {
    return this.channel.getPubDate();
  }

  /**
   * The publish date for this channel.
   */
  public void setPubDate(String v) throws ElvoVoException {
    try {
      channel.setPubDate(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The skip days of this channel.
   */
  public String getSkipDays() {
    // Skip days travel as one string; splitting into individual days, if any, happens inside
    // channel.
    return this.channel.getSkipDays();
  }

  /**
   * The skip days of this channel.
   */
  public void setSkipDays(String v) throws ElvoVoException {
    try {
      channel.setSkipDays(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The skip hours of this channel.
   */
  public String getSkipHours() {
    // Skip hours travel as one string, handled the same way as skip days.
    return this.channel.getSkipHours();
  }

  /**
   * The skip hours of this channel.
   */
  public void setSkipHours(String v) throws ElvoVoException {
    try {
      channel.setSkipHours(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The title of this channel.
   */
  public String getTitle() {
    // The channel title maps to getChannelTitle and setChannelTitle, which are distinct from the
    // getTitle and setTitle accessors on RssChannel.
    return this.channel.getChannelTitle();
  }

  /**
   * The title of this channel.
   */
  public void setTitle(String v) throws ElvoVoException {
    try {
      channel.setChannelTitle(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The time to live of this channel.
   */
  public String getTtl() {
    // Time to live is a string, so a value such as "60" is not converted to a number here.
    return this.channel.getTtl();
  }

  /**
   * The time to live of this channel.
   */
  public void setTtl(String v) throws ElvoVoException {
    try {
      channel.setTtl(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The WebMaster of this channels XML document.
   */
  public String getWebMaster() {
    return this.channel.getWebMaster();
  }

  /**
   * The WebMaster of this channels XML document.
   */
  public void setWebMaster(String v) throws ElvoVoException {
    try {
      channel.setWebMaster(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Wraps the result of channel.clone() instead of the original object, so the copy never holds
   * the same channel reference.
   */
  public Object clone() throws CloneNotSupportedException {
    return new RSSChannel((RssChannel) this.channel.clone());
  }

}
