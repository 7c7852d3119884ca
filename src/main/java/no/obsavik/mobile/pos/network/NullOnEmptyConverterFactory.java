package no.obsavik.mobile.pos.network;

public class NullOnEmptyConverterFactory {
}
