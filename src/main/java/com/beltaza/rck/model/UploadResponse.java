package com.beltaza.rck.model;

/**
 * Body of the host's answer to a multipart image or video upload; the app reads only the
 * response code.
 */
public class UploadResponse {
}
