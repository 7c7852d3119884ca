package no.obsavik.mobile.pos.util;

public class WebViewHelper {
}
