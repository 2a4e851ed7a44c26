/*
 * Static Querydsl delegate methods that the annotation processor attaches to the generated query
 * types: a whole-day range test on Instant paths, and nome() on QProfissional.
 */
package br.ufsc.bridge.querydsl.ext;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import br.ufsc.bridge.pec.model.profissional.Profissional;
import br.ufsc.bridge.pec.model.profissional.q4.QProfissional;

import com.querydsl.core.annotations.QueryDelegate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.StringExpression;

/**
 * Members of the Querydsl 5 (q4) Q-classes that Querydsl does not generate.
 */
public final class Q4Delegates {

	private Q4Delegates() {
	}

	/**
	 * Every instant from the start of day {@code from} to the end of day {@code to}, in the zone of
	 * {@link LocalDate#now()}.
	 */
	@QueryDelegate(Instant.class)
	public static BooleanExpression betweenNormalized(DateTimePath<Instant> path, LocalDate from, LocalDate to) {
		ZoneId zone = ZoneId.systemDefault();
		// Half-open range: with from = to = day D it keeps instants from local midnight at the
		// start of D up to, but not including, the midnight that starts D+1, so the whole last day
		// counts without picking an end-of-day time; a to earlier than from matches nothing.
		return path.goe(from.atStartOfDay(zone).toInstant())
				.and(path.lt(to.plusDays(1).atStartOfDay(zone).toInstant()));
	}

	/**
	 * The professional's name.
	 */
	@QueryDelegate(Profissional.class)
	public static StringExpression nome(QProfissional profissional) {
		return profissional.nomeCivil;
	}
}
