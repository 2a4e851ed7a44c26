/*
 * Marker subclass for the FICHA_CADASTRO_INDIVIDUAL type; it adds no fields.
 */
package br.gov.bradebex.esus.transport.ficha;

public class FichaCadastroIndividualTransport extends FichaTransport {
}
