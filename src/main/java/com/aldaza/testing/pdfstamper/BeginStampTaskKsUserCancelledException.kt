/*
 * Plain exception type with no message, cause or fields.
 */
package com.aldaza.testing.pdfstamper

class BeginStampTaskKsUserCancelledException : Exception()
