/*
 * Empty class with no fields or methods.
 */
package app.cep;

class Placeholder {}
