/*
 * Declares no methods; it only types the logger argument that native create receives.
 */
package fr.garvivia.driver.wrapper;

interface LogCallback {
}
