package elvovo;

import EvnoTo.RssFeedItem;

/**
 *  Holds information about one item in an RSS feed. 
 **/
public class RSSItem implements Cloneable {

  //public fields

  public RssFeedItem nativeItem = null;


  //constructors
  /**
   *  Creates an instance of the RSSItem class.
   **/
  public RSSItem() {
    // All accessors call through nativeItem without a null check, so it must hold an item before
    // any getter or setter runs.
    nativeItem = new RssFeedItem();
  }

  /**
   *  Creates an instance of the RSSItem class.
   **/
  public RSSItem(String title, String link) {
    // Title and link go straight to the native item; nothing is checked here.
    nativeItem = new RssFeedItem(title, link);
  }

  /**
   * Wraps ni without copying it, so changes made through this wrapper show up for every other
   * holder of ni. Passing null leaves every accessor throwing NullPointerException.
   */
  public RSSItem(RssFeedItem ni) {
    nativeItem = ni;
  }


  //property access methods        

  /**
   *  The e-mail address of the author. 
   **/
  public String getAuthor() {
    return nativeItem.getAuthor(); 
  }
  /**
   * Each setter turns the library's TelteTixException into ElvoVoException, so callers handle
   * one checked type. Getters declare no exception.
   */
  public void setAuthor(String val) throws ElvoVoException {

    try {
      nativeItem.setAuthor(val); 
    } catch (EvnoTo.TelteTixException ex) {
      throw new ElvoVoException(ex);      
    }    
  }

  /** 
   *  The category in which this item resides. 
   **/
  public String getCategory() {
    return nativeItem.getCategory(); 
  }
  public void setCategory(String val) throws ElvoVoException {

    try {
      nativeItem.setCategory(val); 
    } catch (EvnoTo.TelteTixException ex) {
      throw new ElvoVoException(ex);      
    }    
  }

  /** 
   *  The URI identifying the category domain. 
   **/
  public String getCategoryDomain() {
    return nativeItem.getCategoryDomain(); 
  }
  public void setCategoryDomain(String val) throws ElvoVoException {

    try {
      nativeItem.setCategoryDomain(val); 
    } catch (EvnoTo.TelteTixException ex) {
      throw new ElvoVoException(ex);      
    }    
  }

  /** 
   *  Contains comments about the item. 
   **/
  public String getComments() {
    return nativeItem.getComments(); 
  }
  public void setComments(String val) throws ElvoVoException {

    try {
      nativeItem.setComments(val); 
    } catch (EvnoTo.TelteTixException ex) {
      throw new ElvoVoException(ex);      
    }    
  }

  /** 
   *  The description of the item. 
   **/
  public String getDescription() {
    return nativeItem.getDescription(); 
  }
  public void setDescription(String val) throws ElvoVoException {

    try {
      nativeItem.setDescription(val); 
    } catch (EvnoTo.TelteTixException ex) {
      throw new ElvoVoException(ex);      
    }    
  }

  /** 
   *  The length of the enclosure in bytes. 
   **/
  public String getEnclosureLength() {
    // The length stays text; no number parsing or range check happens here.
    return nativeItem.getEnclosureLength(); 
  }
  public void setEnclosureLength(String val) throws ElvoVoException {

    try {
      nativeItem.setEnclosureLength(val); 
    } catch (EvnoTo.TelteTixException ex) {
      throw new ElvoVoException(ex);      
    }    
  }

  /** 
   *  The MIME type of the enclosure. 
   **/
  public String getEnclosureType() {
    return nativeItem.getEnclosureType(); 
  }
  public void setEnclosureType(String val) throws ElvoVoException {

    try {
      nativeItem.setEnclosureType(val); 
    } catch (EvnoTo.TelteTixException ex) {
      throw new ElvoVoException(ex);      
    }    
  }

  /** 
   *  The URL that identifies the enclosure of this item. 
   **/
  public String getEnclosureUrl() {
    return nativeItem.getEnclosureUrl(); 
  }
  public void setEnclosureUrl(String val) throws ElvoVoException {

    try {
      nativeItem.setEnclosureUrl(val); 
    } catch (EvnoTo.TelteTixException ex) {
      throw new ElvoVoException(ex);      
    }    
  }

  /** 
   *  String that uniquely identifies this item. 
   **/
  public String getGuid() {
    return nativeItem.getGuid(); 
  }
  public void setGuid(String val) throws ElvoVoException {

    try {
      nativeItem.setGuid(val); 
    } catch (EvnoTo.TelteTixException ex) {
      throw new ElvoVoException(ex);      
    }    
  }

  /** 
   *  Set to true if the GUID is a permanent link that points to this item on the Internet. 
   **/
  public boolean getGuidIsPermaLink() {
    // The property is named GuidIsPermaLink, but the native accessors are isPermaLink and
    // setPermaLink.
    return nativeItem.isPermaLink(); 
  }
  public void setGuidIsPermaLink(boolean val) throws ElvoVoException {

    try {
      nativeItem.setPermaLink(val); 
    } catch (EvnoTo.TelteTixException ex) {
      throw new ElvoVoException(ex);      
    }    
  }

  /** 
   *  Specifies any additional attributes for the item element, as XML. 
   **/
  public String getItemXML() {
    return nativeItem.getXml(); 
  }
  public void setItemXML(String val) throws ElvoVoException {

    try {
      nativeItem.loadXml(val); 
    } catch (EvnoTo.TelteTixException ex) {
      throw new ElvoVoException(ex);      
    }    
  }

  /** 
   *  The URI of the item's Web page. 
   **/
  public String getLink() {
    return nativeItem.getLink(); 
  }
  public void setLink(String val) throws ElvoVoException {

    try {
      nativeItem.setLink(val); 
    } catch (EvnoTo.TelteTixException ex) {
      throw new ElvoVoException(ex);      
    }    
  }

  /** 
   *  Date and time this item was published. 
   **/
  public String getPubDate() {
    return nativeItem.getPubDate(); 
  }
  public void setPubDate(String val) throws ElvoVoException {

    try {
      nativeItem.setPubDate(val); 
    } catch (EvnoTo.TelteTixException ex) {
      throw new ElvoVoException(ex);      
    }    
  }

  /** 
   *  The text string for this item's <b>sourceURL</b> element. 
   **/
  public String getSource() {
    return nativeItem.getSource(); 
  }
  public void setSource(String val) throws ElvoVoException {

    try {
      nativeItem.setSource(val); 
    } catch (EvnoTo.TelteTixException ex) {
      throw new ElvoVoException(ex);      
    }    
  }

  /** 
   *  The URL of the RSS feed of origin. 
   **/
  public String getSourceURL() {
    return nativeItem.getSourceUrl(); 
  }
  public void setSourceURL(String val) throws ElvoVoException {

    try {
      nativeItem.setSourceUrl(val); 
    } catch (EvnoTo.TelteTixException ex) {
      throw new ElvoVoException(ex);      
    }    
  }

  /** 
   *  The title of this item. 
   **/
  public String getTitle() {
    return nativeItem.getTitle(); 
  }
  public void setTitle(String val) throws ElvoVoException {

    try {
      nativeItem.setTitle(val); 
    } catch (EvnoTo.TelteTixException ex) {
      throw new ElvoVoException(ex);      
    }    
  }


  /** 
   *  Returns a copy of this RSSItem.	
   **/
  public Object clone() throws CloneNotSupportedException {
    // Wraps the result of nativeItem.clone(), not nativeItem itself, so the copy is not tied to
    // this wrapper the way RSSItem(RssFeedItem) ties its holders. The cast requires that clone to
    // return an RssFeedItem.
    return new RSSItem((RssFeedItem) nativeItem.clone()); 
  } 

}
