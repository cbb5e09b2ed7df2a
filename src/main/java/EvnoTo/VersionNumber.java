package EvnoTo;

/** Represents an ASN.1 version number. */
public class VersionNumber extends IntegerValue {

}
