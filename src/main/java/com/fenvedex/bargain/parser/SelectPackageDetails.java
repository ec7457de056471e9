package com.fenvedex.bargain.parser;

/**
 * Only declared by the package screen, never built or read there; the package rows themselves are
 * Package_Details.
 */
public class SelectPackageDetails {
}
