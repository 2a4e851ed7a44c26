/*
 * Marker subclass for the FICHA_CADASTRO_DOMICILIAR type; it adds no fields.
 */
package br.gov.bradebex.esus.transport.ficha;

public class FichaCadastroDomiciliarTransport extends FichaTransport {
}
