package com.quavera.frontend.helper;

import com.quavera.frontend.AbstractClientDataModel;

import java.util.List;

/**
 * Helpers for lists of models.
 */
public class ModelHelper
{
	/**
	 * Tells whether one of the models has the given href.
	 */
	public static boolean containsHref(List<? extends AbstractClientDataModel> models, String href)
	{
		if (models != null) {
			for (AbstractClientDataModel model : models) {
				if (model != null && href != null && href.equals(model.getHref())) {
					return true;
				}
			}
		}
		return false;
	}
}
