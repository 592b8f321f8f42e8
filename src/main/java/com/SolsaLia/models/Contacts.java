package com.SolsaLia.models;

/**
 * Response of GET /v1/user/contacts. Nothing reads it yet, so it maps no fields.
 */
public class Contacts {

}
