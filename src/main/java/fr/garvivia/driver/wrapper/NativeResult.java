package fr.garvivia.driver.wrapper;

public class NativeResult<T> {
}
