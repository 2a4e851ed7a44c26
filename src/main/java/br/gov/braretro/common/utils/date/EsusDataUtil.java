/*
 * Date helpers for Portuguese month names and 24-hour times.
 */
package br.gov.braretro.common.utils.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class EsusDataUtil {

	private static final String[] MESES = { "janeiro", "fevereiro", "março", "abril", "maio", "junho", "julho",
			"agosto", "setembro", "outubro", "novembro", "dezembro" };

	private EsusDataUtil() {
	}

	/**
	 * The Portuguese name of a month; index 0 is janeiro.
	 */
	public static String getMesPorExtenso(int mes) {
		// Expects 0 to 11, e.g. 2 gives março; other values throw ArrayIndexOutOfBoundsException.
		return MESES[mes];
	}

	public static String getHoraFormatada(Date data) {
		// Creates a new formatter per call because SimpleDateFormat keeps mutable state; output
		// looks like 14:05.
		return new SimpleDateFormat("HH:mm").format(data);
	}
}
