package app.cep;

/**
 * Template id and channel.
 */
record RouteKey(int template, int channel) {
}
