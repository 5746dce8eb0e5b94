/*
 * Keeps app-wide mutable state that starts empty (pinCode, invoice, encodedImage) next to fixed
 * service URLs.
 */
package com.aldaza.testing.pdfstamper

var pinCode = ""
var invoice = ""
var encodedImage = ""

/**
 * The endpoints form one service; urlMakeStampedPDF is the one postStampedPdf posts to.
 */
const val urlMakePDF = "https://stamp-service.example/createInvoice.php"
const val urlPDF_NoStamp = "https://stamp-service.example/web/viewer.html?file=/invoiceXXXX.pdf"
const val urlPDF_Stamped = "https://stamp-service.example/web/viewer.html?file=/invoiceXXXX_s.pdf"
const val urlPDF_Link = "https://stamp-service.example/invoiceXXXX.pdf"
const val urlPDF_StampedLink = "https://stamp-service.example/invoiceXXXX_s.pdf"
const val urlMakeStampedPDF = "https://stamp-service.example/createStampedInvoice.php"
