/*
 * Builds a Request from a class and a view tree. update reads @RequestInfo for the path. For each
 * @RequestField whose view is found, it maps the view to a value, optionally validates it, records
 * it by request name, and writes it into the Request unless tr is set. get and getRequest return
 * what the latest update produced, and are null before the first call.
 */
package it.evrelio.core.model.bind;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import it.evrelio.mobile.core.model.Request;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Binder<T> {
	/**
	 * The address must end in a dot followed by at least two letters, so a domain with no dot or
	 * with a one-letter last label fails.
	 */
	private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	/**
	 * Compiled once and shared by all Binder instances.
	 */
	private static final Pattern PATTERN = Pattern.compile(EMAIL_REGEX);
	private final Class<T> clazz;
	private Request request;
	private T instance;

	public Binder(Class<T> clazz) {
		this.clazz = clazz;
	}

	public Binder<T> update(View rootView, boolean validate) throws InstantiationException, IllegalAccessException, IllegalArgumentException, ValidationException {
		RequestInfo requestInfo = clazz.getAnnotation(RequestInfo.class);

		if(requestInfo == null) throw new IllegalArgumentException("Class must be anotated with @RequestInfo");

		request = new Request(requestInfo.path());
		// Needs an accessible no-argument constructor; each update replaces both request and
		// instance.
		instance = clazz.newInstance();

		Map<String, Object> values = new HashMap<String, Object>();
		// Fields are processed in reverse name order, the reverse of Android's getDeclaredFields().
		// RequestFieldEqual can only see values that were stored earlier in this pass.
		List<Field> fields = Arrays.asList(clazz.getDeclaredFields());
		// Sorts descending by Java field name. With request names equal to field names, a confirm
		// field can reference password, because password sorts first and is already in values.
		Collections.sort(fields, new Comparator<Field>() {
			@Override
			public int compare(Field a, Field b) {
				return b.getName().compareTo(a.getName());
			}
		});

		for (Field field : fields) { 
			RequestField annotation = field.getAnnotation(RequestField.class);
			if( annotation != null) {
				View view = rootView.findViewById(annotation.viewId());
				if(view != null) {
					Mapper <T, View, Request> mapper;

					// Only the first listed mapper class is used, built by reflection; an empty
					// list falls back to the view-type default.
					if(annotation.mapper() != null && annotation.mapper().length != 0) {
						@SuppressWarnings("unchecked")
						Class<? extends Mapper> mapperClazz = annotation.mapper()[0];
						mapper = (Mapper<T, View, Request>) mapperClazz.newInstance();
					} else {
						mapper = getMapper(view);
					}

					T value =  mapper.map(view);
					if(validate) {
						// Runs before values.put, so a field never compares against its own value;
						// the first failed rule throws and ends the pass.
						validate(field, value, values);
					}
					values.put(annotation.name(), value);
					// tr fields are still mapped, validated and kept for equality checks, but
					// never written to the request.
					if(!annotation.tr()) mapper.fill(value, request, annotation);
				}
			}
		}
		return this;
	}

	/**
	 * Checks not-empty, then equal, then email, throwing with that annotation's message.
	 */
	private void validate(Field field, Object value, Map<String, Object> values) throws ValidationException {
		RequestFieldNotEmpty ne = field.getAnnotation(RequestFieldNotEmpty.class);
		if(ne != null) {
			if(value == null) throw new ValidationException(ne.message());
			if(value instanceof Collection<?>) {
				if(((Collection<?>) value).isEmpty()) throw new ValidationException(ne.message());
			} else if(value instanceof String) {
				if(((String) value).isEmpty()) throw new ValidationException(ne.message());
			}
		}
		
		RequestFieldEqual eq = field.getAnnotation(RequestFieldEqual.class);
		if(eq != null) {
			if(value == null) throw new ValidationException(eq.message());
			
			for(String f : eq.fields()) {
				Object v = values.get(f);
				
				if(v == null) throw new ValidationException(eq.message());
				if(!value.equals(v)) throw new ValidationException(eq.message());
			}
		}
		
		RequestFieldEmail email = field.getAnnotation(RequestFieldEmail.class);
		if(email != null) {
			if(!(value instanceof String)) throw new ValidationException(email.message());
			
			Matcher m = PATTERN.matcher((String) value);
			
			if(!m.matches()) throw new ValidationException(email.message());
		}
	}

	@SuppressWarnings("unchecked")
	private Mapper<T, View, Request> getMapper(View v) {
		// TextView subclasses also get TextMapper; any other view type gets null.
		return (Mapper<T, View, Request>) (v instanceof TextView ? new TextMapper() : v instanceof RadioGroup ? new RadioGroupMapper() : null);
	}

	public T get() {
		return instance;
	}

	public Request getRequest () {
		return request;
	}
}
