/*
 * Wraps a MiteRex XmlCodec that holds the feed-level elements of an Atom feed: author, category,
 * contributor, link, rights, subtitle, title and similar values. Each getter returns the
 * delegate's value unchanged, and each setter forwards to the delegate and converts its
 * ControlException into TelteTixException. AtomChannelList builds these wrappers around the codecs
 * it stores and unwraps them by reading the public delegate field. Cloning copies the underlying
 * codec, so a clone can be changed without affecting the original.
 */
package teltetix;

import MiteRex.XmlCodec;
import MiteRex.ControlException;

/**
 * This class is used in the Atom control in the Channel.
 */
public class AtomChannel implements Cloneable {

  /**
   * The codec that every accessor reads and writes; if it is null, each accessor fails with
   * NullPointerException. AtomChannelList.undecorate reads this field directly to get the stored
   * element back.
   */
  public XmlCodec delegate = null;

  public AtomChannel() {
    // The default wrapper owns a fresh XmlCodec.
    delegate = new XmlCodec();
  }

  /**
   * Wraps the given codec without copying it, so setters called through this wrapper change the
   * same object that other holders see; AtomChannelList.decorate relies on this to present stored
   * codecs as channels.
   */
  public AtomChannel(XmlCodec src) {
    delegate = src;
  }

  /**
   * Getters do no translation or defaulting, so an unset element comes back as whatever the
   * delegate returns.
   */
  public String getAuthorEmail() {
    return delegate.getAuthorEmail();
  }

  /**
   * Every setter follows this pattern: a ControlException from the delegate is rethrown as
   * TelteTixException, so callers handle one exception type. The delegate decides which values are
   * rejected.
   */
  public void setAuthorEmail(String value) throws TelteTixException {
    try {
      delegate.setAuthorEmail( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getAuthorName() {
    return delegate.getAuthorName();
  }

  public void setAuthorName(String value) throws TelteTixException {
    try {
      delegate.setAuthorName( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getAuthorUri() {
    return delegate.getAuthorUri();
  }

  public void setAuthorUri(String value) throws TelteTixException {
    try {
      delegate.setAuthorUri( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getCategoryLabel() {
    return delegate.getCategoryLabel();
  }

  public void setCategoryLabel(String value) throws TelteTixException {
    try {
      delegate.setCategoryLabel( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getCategoryScheme() {
    return delegate.getCategoryScheme();
  }

  public void setCategoryScheme(String value) throws TelteTixException {
    try {
      delegate.setCategoryScheme( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getCategoryTerm() {
    return delegate.getCategoryTerm();
  }

  public void setCategoryTerm(String value) throws TelteTixException {
    try {
      delegate.setCategoryTerm( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getContributorEmail() {
    return delegate.getContributorEmail();
  }

  public void setContributorEmail(String value) throws TelteTixException {
    try {
      delegate.setContributorEmail( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getContributorName() {
    return delegate.getContributorName();
  }

  public void setContributorName(String value) throws TelteTixException {
    try {
      delegate.setContributorName( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getContributorUri() {
    return delegate.getContributorUri();
  }

  public void setContributorUri(String value) throws TelteTixException {
    try {
      delegate.setContributorUri( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getGenerator() {
    return delegate.getGenerator();
  }

  public void setGenerator(String value) throws TelteTixException {
    try {
      delegate.setGenerator( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getIcon() {
    return delegate.getIcon();
  }

  public void setIcon(String value) throws TelteTixException {
    try {
      delegate.setIcon( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getId() {
    return delegate.getId();
  }

  public void setId(String value) throws TelteTixException {
    try {
      delegate.setId( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getLinkHref() {
    return delegate.getLinkHref();
  }

  public void setLinkHref(String value) throws TelteTixException {
    try {
      delegate.setLinkHref( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getLinkHrefLang() {
    return delegate.getLinkHrefLang();
  }

  public void setLinkHrefLang(String value) throws TelteTixException {
    try {
      delegate.setLinkHrefLang( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getLinkLength() {
    return delegate.getLinkLength();
  }

  public void setLinkLength(String value) throws TelteTixException {
    try {
      delegate.setLinkLength( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getLinkRel() {
    return delegate.getLinkRel();
  }

  public void setLinkRel(String value) throws TelteTixException {
    try {
      delegate.setLinkRel( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getLinkTitle() {
    return delegate.getLinkTitle();
  }

  public void setLinkTitle(String value) throws TelteTixException {
    try {
      delegate.setLinkTitle( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getLinkType() {
    return delegate.getLinkType();
  }

  public void setLinkType(String value) throws TelteTixException {
    try {
      delegate.setLinkType( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getLogo() {
    return delegate.getLogo();
  }

  public void setLogo(String value) throws TelteTixException {
    try {
      delegate.setLogo( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public String getRights() {
    return delegate.getRights();
  }

  public void setRights(String value) throws TelteTixException {
    try {
      delegate.setRights( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  /**
   * Text-type properties are plain ints passed straight through; the wrapper does not check the
   * range, and any rejection comes from the delegate as TelteTixException.
   */
  public int getRightsTextType() {
    return delegate.getRightsTextType();
  }

  public void setRightsTextType(int value) throws TelteTixException {
    try {
      delegate.setRightsTextType( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Named int values 0, 1 and 2 declared beside the text-type accessors; the accessors accept any
   * int, so these constants are a convenience rather than an enforced set.
   */
  public final static int ttText = 0;
  public final static int ttHTML = 1;
  public final static int ttXHTML = 2;

  public String getSubtitle() {
    return delegate.getSubtitle();
  }

  public void setSubtitle(String value) throws TelteTixException {
    try {
      delegate.setSubtitle( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public int getSubtitleTextType() {
    return delegate.getSubtitleTextType();
  }

  public void setSubtitleTextType(int value) throws TelteTixException {
    try {
      delegate.setSubtitleTextType( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getTitle() {
    return delegate.getTitle();
  }

  public void setTitle(String value) throws TelteTixException {
    try {
      delegate.setTitle( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public int getTitleTextType() {
    return delegate.getTitleTextType();
  }

  public void setTitleTextType(int value) throws TelteTixException {
    try {
      delegate.setTitleTextType( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * The updated value stays a String end to end, with no date parsing in this wrapper, so its
   * format is whatever the delegate accepts and stores.
   */
  public String getUpdated()  {
    return delegate.getUpdated();
  }

  public void setUpdated(String value)  throws TelteTixException{
    try {
      delegate.setUpdated( value );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Deep-copies through the delegate's clone and wraps the copy; AtomChannelList.clone and addAll
   * depend on this to give the new list independent channels, and a CloneNotSupportedException
   * from the codec propagates to the caller.
   */
  public Object clone() throws CloneNotSupportedException {
    return new AtomChannel((XmlCodec)delegate.clone());
  }
}
