/*
 * Marker subclass for the FICHA_VISITA_DOMICILIAR type; it adds no fields.
 */
package br.gov.bradebex.esus.transport.ficha;

public class FichaVisitaDomiciliarTransport extends FichaTransport {
}
