package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

/**
 * Response of android/update. Nothing reads its content, so it maps no fields.
 */
public class UpdateInfoObject extends BaseGsonEntity {

}
