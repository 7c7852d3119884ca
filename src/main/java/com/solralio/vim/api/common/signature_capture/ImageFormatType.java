/*
 * Image formats a Signature can declare for its image data; PNG only.
 */
package com.solralio.vim.api.common.signature_capture;

public enum ImageFormatType {
    PNG
}
