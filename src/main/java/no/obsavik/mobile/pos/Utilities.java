package no.obsavik.mobile.pos;

public class Utilities {
}
