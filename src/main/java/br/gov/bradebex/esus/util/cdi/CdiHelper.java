/*
 * Finds Spring beans by type and by qualifier annotations read from their classes. find keeps
 * every bean name of the type whose annotations equal all the given qualifiers. getBean demands
 * exactly one match, exists asks for any, and get wraps the single bean.
 */
package br.gov.bradebex.esus.util.cdi;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Looks beans up by type and qualifier annotations: a bean matches when its class carries an
 * annotation equal to each qualifier asked for. The qualifier classes implement the annotation
 * types, and a found annotation compares its members with them.
 */
@Component
public class CdiHelper {

	@Autowired
	private ApplicationContext context;

	public <T> T getBean(Class<T> type, Annotation... qualifiers) {
		List<String> names = find(type, qualifiers);
		if (names.size() != 1) {
			// Raised for zero matches as well as for several, with the count and the names found.
			throw new NoUniqueBeanDefinitionException(type, names.size(),
					"Beans com os qualificadores " + Arrays.toString(qualifiers) + ": " + names);
		}
		return context.getBean(names.get(0), type);
	}

	public boolean exists(Class<?> type, Annotation... qualifiers) {
		return !find(type, qualifiers).isEmpty();
	}

	public <T> WrappedInstance<T> get(Class<T> type, Annotation... qualifiers) {
		return new WrappedInstance<>(getBean(type, qualifiers));
	}

	private List<String> find(Class<?> type, Annotation... qualifiers) {
		return Arrays.stream(context.getBeanNamesForType(type))
				.filter(name -> Arrays.stream(qualifiers).allMatch(
						q -> Objects.equals(context.findAnnotationOnBean(name, q.annotationType()), q)))
				.collect(Collectors.toList());
	}
}
