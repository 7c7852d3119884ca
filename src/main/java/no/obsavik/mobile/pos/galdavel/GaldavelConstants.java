package no.obsavik.mobile.pos.galdavel;

public class GaldavelConstants {
}
