/*
 * Querydsl factory expression that fills a bean by property name. Each as() call appends the
 * selected expression, the target property's name and a converter to three parallel lists.
 * Querydsl selects getArgs() in that order and hands the row to newInstance, which sets each
 * value, after conversion, on a fresh instance of the type. All as() calls come before the query
 * runs.
 */
package br.ufsc.bridge.querydsl.selection;

import com.querydsl.core.types.Expression;
import com.querydsl.core.types.FactoryExpression;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.Visitor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Projection into a new bean: each selected expression is set on the property its metamodel path
 * names, through its converter when one is given.
 */
public class Select<B> implements FactoryExpression<B> {

	private final Class<B> type;
	/**
	 * The three lists share indexes; only as() adds to them, and it adds to all three, so they
	 * always have the same length.
	 */
	private final List<Expression<?>> args = new ArrayList<>();
	private final List<String> properties = new ArrayList<>();
	private final List<Function<Object, Object>> converters = new ArrayList<>();

	public Select(Class<B> type) {
		this.type = type;
	}

	public <T> void as(Expression<T> expression, Path<T> property) {
		as(expression, property, null);
	}

	@SuppressWarnings("unchecked")
	public <S, T> void as(Expression<S> expression, Path<T> property, SelectionConverter<S, T> converter) {
		args.add(expression);
		// Only the path's last segment is kept, so the property is looked up on the bean's top
		// level.
		properties.add(property.getMetadata().getName());
		// Without a converter the value passes through unchanged.
		converters.add(converter == null ? Function.identity() : value -> converter.convert((S) value));
	}

	@Override
	public List<Expression<?>> getArgs() {
		return args;
	}

	@Override
	@SuppressWarnings("unchecked")
	public B newInstance(Object... values) {
		// BeanWrapperImpl creates the bean with its no-argument constructor; values arrive in
		// getArgs() order, so values[i] lines up with properties[i] and converters[i].
		BeanWrapper bean = new BeanWrapperImpl(type);
		for (int i = 0; i < values.length; i++) {
			bean.setPropertyValue(properties.get(i), converters.get(i).apply(values[i]));
		}
		return (B) bean.getWrappedInstance();
	}

	@Override
	public <R, C> R accept(Visitor<R, C> v, C context) {
		return v.visit(this, context);
	}

	@Override
	public Class<? extends B> getType() {
		return type;
	}
}
