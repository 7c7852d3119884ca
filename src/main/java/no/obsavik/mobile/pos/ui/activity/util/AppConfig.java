package no.obsavik.mobile.pos.ui.activity.util;

public class AppConfig {
}
