/*
 * Presents an RssChannel's values as bean properties. Each getter returns the value of the
 * matching RssChannel getter unchanged. Each setter passes its argument straight to the matching
 * RssChannel setter. Every value, including image height and width, ttl and the skip settings, is
 * handled as a string with no parsing or conversion here. The wrapped channel is the only state,
 * and clone copies it through RssChannel.clone.
 */
package teltetix;

import MiteRex.ControlException;
import MiteRex.RssChannel;

/**
 * Wrapper over an RssChannel. Each property forwards to the matching RssChannel accessor, and
 * setters rethrow ControlException wrapped in TelteTixException.
 */
public class RSSChannel implements Cloneable {
  /**
   * RSSChannelList.undecorate reads this field directly to unwrap an RSSChannel, and each accessor
   * dereferences it without a null check.
   */
  public
  RssChannel channel = null;

  public RSSChannel() {
    channel = new RssChannel();
  }
  
  /**
   * Passes the title and an empty string as the two RssChannel constructor arguments, then applies
   * the link separately through setLink.
   */
  public RSSChannel(String channelTitle, String channelLink) {
    channel = new RssChannel(channelTitle, "");
    channel.setLink(channelLink);
  }
  
  /**
   * Adopts the given RssChannel without copying, so edits through this object and through other
   * holders of that channel affect the same data.
   */
  public RSSChannel(RssChannel channel) {
    this.channel = channel;
  }


  /**
   * The category and categoryDomain accessors are separate properties that forward to RssChannel
   * independently; setting one does not touch the other here.
   */
  public String getCategory() {
    return channel.getCategory();
  }
  
  public void setCategory(String category) throws TelteTixException {
    try {
      channel.setCategory(category);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getCategoryDomain() {
    return channel.getCategoryDomain();
  }
  
  public void setCategoryDomain(String categoryDomain) throws TelteTixException {
    try {
      channel.setCategoryDomain(categoryDomain);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getCopyright() {
    return channel.getCopyright();
  }
  
  public void setCopyright(String copyright) throws TelteTixException {
    try {
      channel.setCopyright(copyright);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getDescription() {
    return channel.getDescription();
  }
  
  public void setDescription(String description) throws TelteTixException {
    try {
      channel.setDescription(description);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getDocs() {
    return channel.getDocs();
  }
  
  public void setDocs(String docs) throws TelteTixException {
    try {
      channel.setDocs(docs);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getGenerator() {
    return channel.getGenerator();
  }
  
  public void setGenerator(String generator) throws TelteTixException {
    try {
      channel.setGenerator(generator);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getImageDescription() {
    return channel.getImageDescription();
  }
  
  public void setImageDescription(String imageDescription) throws TelteTixException {
    try {
      channel.setImageDescription(imageDescription);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Image height and width are strings passed to and from RssChannel unparsed, so this class does
   * no numeric check or conversion.
   */
  public String getImageHeight() {
    return channel.getImageHeight();
  }
  
  public void setImageHeight(String imageHeight) throws TelteTixException {
    try {
      channel.setImageHeight(imageHeight);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getImageLink() {
    return channel.getImageLink();
  }
  
  public void setImageLink(String imageLink) throws TelteTixException {
    try {
      channel.setImageLink(imageLink);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getImageTitle() {
    return channel.getImageTitle();
  }
  
  public void setImageTitle(String imageTitle) throws TelteTixException {
    try {
      channel.setImageTitle(imageTitle);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getImageUrl() {
    return channel.getImageUrl();
  }
  
  public void setImageUrl(String imageUrl) throws TelteTixException {
    try {
      channel.setImageUrl(imageUrl);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getImageWidth() {
    return channel.getImageWidth();
  }
  
  public void setImageWidth(String imageWidth) throws TelteTixException {
    try {
      channel.setImageWidth(imageWidth);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getLanguage() {
    return channel.getLanguage();
  }
  
  public void setLanguage(String language) throws TelteTixException {
    try {
      channel.setLanguage(language);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Date properties such as lastBuildDate and pubDate travel as plain strings; no date parsing or
   * formatting happens in this class.
   */
  public String getLastBuildDate() {
    return channel.getLastBuildDate();
  }
  
  public void setLastBuildDate(String lastBuildDate) throws TelteTixException {
    try {
      channel.setLastBuildDate(lastBuildDate);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getLink() {
    return channel.getLink();
  }
  
  public void setLink(String link) throws TelteTixException {
    try {
      channel.setLink(link);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getManagingEditor() {
    return channel.getManagingEditor();
  }
  
  public void setManagingEditor(String managingEditor) throws TelteTixException {
    try {
      channel.setManagingEditor(managingEditor);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getPubDate() {
    return channel.getPubDate();
  }
  
  public void setPubDate(String pubDate) throws TelteTixException {
    try {
      channel.setPubDate(pubDate);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * skipDays and skipHours are single strings here, handed to RssChannel as given.
   */
  public String getSkipDays() {
    return channel.getSkipDays();
  }
  
  public void setSkipDays(String skipDays) throws TelteTixException {
    try {
      channel.setSkipDays(skipDays);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getSkipHours() {
    return channel.getSkipHours();
  }
  
  public void setSkipHours(String skipHours) throws TelteTixException {
    try {
      channel.setSkipHours(skipHours);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * title is the only property in this class whose RssChannel accessor has a different name: it
   * maps to getChannelTitle and setChannelTitle.
   */
  public String getTitle() {
    return channel.getChannelTitle();
  }
  
  public void setTitle(String title) throws TelteTixException {
    try {
      channel.setChannelTitle(title);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * ttl is a string like the other numeric-looking values, and this class applies no range check
   * before forwarding it.
   */
  public String getTtl() {
    return channel.getTtl();
  }
  
  public void setTtl(String ttl) throws TelteTixException {
    try {
      channel.setTtl(ttl);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getWebMaster() {
    return channel.getWebMaster();
  }
  
  public void setWebMaster(String webMaster) throws TelteTixException {
    try {
      channel.setWebMaster(webMaster);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Wraps the result of channel.clone() in a new RSSChannel instead of calling super.clone().
   * RSSChannelList.addAll and RSSChannelList.clone use this to copy elements.
   */
  public Object clone() throws CloneNotSupportedException {
    return new RSSChannel((RssChannel) channel.clone());
  }
  
}
