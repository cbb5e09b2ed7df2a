/*
 * Exposes the fields of an AtomFeed, held in the public field channel, as getter and setter pairs
 * with no checks or conversions of its own. Getters return the feed's values as they are, and
 * setters pass values straight to the feed. Three int constants sit beside the int text-type
 * properties, and clone wraps a clone of the feed in a new wrapper.
 */
package elvovo;

import EvnoTo.AtomFeed;
import EvnoTo.TelteTixException;

/**
 * Wrapper over an AtomFeed. Every getter and setter delegates to it, and no state is
 * held here.
 */
public class AtomChannel implements Cloneable {

  /**
   * Plain values 0, 1 and 2; nothing in this class checks that an int given to setRightsTextType,
   * setSubtitleTextType or setTitleTextType is one of them.
   */
  public static final int ttText = 0;
  public static final int ttHTML = 1;
  public static final int ttXHTML = 2;

  /**
   * Public and mutable, so callers may swap in another feed at any time; a null here makes every
   * getter and setter throw NullPointerException.
   */
  public AtomFeed channel = null;

  /**
   * Starts from a newly built AtomFeed so the accessors have a target straight away.
   */
  public AtomChannel() {
    channel = new AtomFeed();
  }

  /**
   * Keeps the given feed by reference, so this wrapper and the caller see each other's changes.
   */
  public AtomChannel(AtomFeed channel) {
    this.channel = channel;

  }
  /**
   * Each getter reads the feed on every call and nothing is cached here, so values set directly on
   * channel show up at once.
   */
  public String getAuthorEmail() {
    return channel.authorEmail();

  }
  /**
   * The core TelteTixException is rethrown as ElvoVoException, the only checked exception
   * callers get. Every setter below follows this same pattern.
   */
  public void setAuthorEmail(String value) throws ElvoVoException {
    try {
    channel.authorEmail(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getAuthorName() {
    return channel.authorName();

  }
  public void setAuthorName(String value) throws ElvoVoException {
    try {
    channel.authorName(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getAuthorUri() {
    return channel.authorUri();

  }
  public void setAuthorUri(String value) throws ElvoVoException {
    try {
    channel.authorUri(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getCategoryLabel() {
    return channel.categoryLabel();

  }
  /**
   * Label, scheme and term are set by three separate calls, each applied at once; nothing here
   * ties them together or sets them as a group.
   */
  public void setCategoryLabel(String value) throws ElvoVoException {
    try {
    channel.categoryLabel(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getCategoryScheme() {
    return channel.categoryScheme();

  }
  public void setCategoryScheme(String value) throws ElvoVoException {
    try {
    channel.categoryScheme(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getCategoryTerm() {
    return channel.categoryTerm();

  }
  public void setCategoryTerm(String value) throws ElvoVoException {
    try {
    channel.categoryTerm(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getContributorEmail() {
    return channel.contributorEmail();

  }
  public void setContributorEmail(String value) throws ElvoVoException {
    try {
    channel.contributorEmail(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getContributorName() {
    return channel.contributorName();

  }
  public void setContributorName(String value) throws ElvoVoException {
    try {
    channel.contributorName(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getContributorUri() {
    return channel.contributorUri();

  }
  public void setContributorUri(String value) throws ElvoVoException {
    try {
    channel.contributorUri(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getGenerator() {
    return channel.generator();

  }
  public void setGenerator(String value) throws ElvoVoException {
    try {
    channel.generator(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getIcon() {
    return channel.icon();

  }
  public void setIcon(String value) throws ElvoVoException {
    try {
    channel.icon(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getId() {
    return channel.id();

  }
  public void setId(String value) throws ElvoVoException {
    try {
    channel.id(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getLinkHref() {
    return channel.linkHref();

  }
  /**
   * The link fields from here to setLinkType also go one call each; when one throws, this class
   * does not undo values set by earlier calls.
   */
  public void setLinkHref(String value) throws ElvoVoException {
    try {
    channel.linkHref(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getLinkHrefLang() {
    return channel.linkHrefLang();

  }
  public void setLinkHrefLang(String value) throws ElvoVoException {
    try {
    channel.linkHrefLang(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getLinkLength() {
    return channel.linkLength();

  }
  /**
   * The length is passed on as a String; no number parsing or range check happens here.
   */
  public void setLinkLength(String value) throws ElvoVoException {
    try {
    channel.linkLength(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getLinkRel() {
    return channel.linkRel();

  }
  public void setLinkRel(String value) throws ElvoVoException {
    try {
    channel.linkRel(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getLinkTitle() {
    return channel.linkTitle();

  }
  public void setLinkTitle(String value) throws ElvoVoException {
    try {
    channel.linkTitle(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getLinkType() {
    return channel.linkType();

  }
  public void setLinkType(String value) throws ElvoVoException {
    try {
    channel.linkType(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getLogo() {
    return channel.logo();

  }
  public void setLogo(String value) throws ElvoVoException {
    try {
    channel.logo(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getRights() {
    return channel.rights();

  }
  public void setRights(String value) throws ElvoVoException {
    try {
    channel.rights(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public int getRightsTextType() {
    return channel.rightsTextType();

  }
  /**
   * The int goes to the feed untouched, and a value the feed refuses comes back as
   * ElvoVoException, the same as for the String setters.
   */
  public void setRightsTextType(int value) throws ElvoVoException {
    try {
    channel.rightsTextType(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getSubtitle() {
    return channel.subtitle();

  }
  public void setSubtitle(String value) throws ElvoVoException {
    try {
    channel.subtitle(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public int getSubtitleTextType() {
    return channel.subtitleTextType();

  }
  /**
   * Same contract as setRightsTextType: the value is not compared with ttText, ttHTML or ttXHTML
   * here.
   */
  public void setSubtitleTextType(int value) throws ElvoVoException {
    try {
    channel.subtitleTextType(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getTitle() {
    return channel.title();

  }
  public void setTitle(String value) throws ElvoVoException {
    try {
    channel.title(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public int getTitleTextType() {
    return channel.titleTextType();

  }
  /**
   * Like the other text-type setters, this passes any int through, so values outside 0 to 2 reach
   * the feed without this class objecting.
   */
  public void setTitleTextType(int value) throws ElvoVoException {
    try {
    channel.titleTextType(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  public String getUpdated() {
    return channel.updated();

  }
  /**
   * The timestamp travels as a String, with no date parsing or format check in this class.
   */
  public void setUpdated(String value) throws ElvoVoException {
    try {
    channel.updated(value);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }

  
  }
  /**
   * Builds a new wrapper around channel.clone() rather than sharing this wrapper's feed, so
   * replacing channel on either object later leaves the other untouched.
   */
  public Object clone() throws CloneNotSupportedException {
    return new AtomChannel((AtomFeed) this.channel.clone());
  
  }
  
}
