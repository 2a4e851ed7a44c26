/*
 * Marker subclass for the FICHA_ATIVIDADE_COLETIVA type; it adds no fields.
 */
package br.gov.bradebex.esus.transport.ficha;

public class FichaAtividadeColetivaTransport extends FichaTransport {
}
