package com.alnolix.pclservice;

/**
 * A thread that drives the link to a terminal.
 */
public abstract class ComThread extends Thread {
}
