/*
 * register feeds ARouter's route store directly through addRouteGroupDynamic, in this order: the
 * library's own group, then the providers, then the activities. Each route becomes its own
 * single-entry group named after the first segment of its path, so routes that share a group are
 * added one at a time.
 */
package com.obterex.fun.funbase.route;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;

/**
 * The project's ARouter destinations and providers. ARouter.init finds route tables only by scanning
 * an APK's dex (or through its build plugin), so they are added here, before ARouter.init: ARouter's
 * own services (the interceptor service every activity route needs) and the project's routes.
 */
public final class RouteTable {
    private RouteTable() {
    }

    public static void register() {
        addGroup("arouter", new ARouter$$Group$$arouter());
        provider(ServiceRouter.LIVE_SERVICE, com.obterex.fun.funlive.interface_.LiveServiceImpl.class);
        provider(ServiceRouter.PAY_SERVICE, com.obterex.fun.funpay.PayServiceImpl.class);
        activity("/funPay/cashier/needLogin", com.obterex.fun.funpay.activity.FunUnionPayActivity.class);
        activity("/funBase/web", com.obterex.fun.funbase.activity.WebActivity.class);
        activity("/funLive/scaleImage", com.obterex.fun.funlive.activity.LiveScalePhotoActivity.class);
    }

    private static void activity(String path, Class<?> destination) {
        add(RouteType.ACTIVITY, path, destination);
    }

    private static void provider(String path, Class<?> destination) {
        add(RouteType.PROVIDER, path, destination);
    }

    private static void add(RouteType type, String path, Class<?> destination) {
        // The group is the text between the first two slashes, so "/funPay/cashier/needLogin"
        // gives "funPay"; a path with no second slash makes indexOf return -1, and substring
        // throws.
        String group = path.substring(1, path.indexOf('/', 1));
        // The lambda acts as the group's loadInto and puts this one route into the atlas map it is
        // handed.
        addGroup(group, atlas -> atlas.put(path, RouteMeta.build(type, destination, path, group, -1, Integer.MIN_VALUE)));
    }

    private static void addGroup(String group, IRouteGroup routes) {
        try {
            LogisticsCenter.addRouteGroupDynamic(group, routes);
        } catch (ReflectiveOperationException e) {
            // Wrapped in an unchecked exception, so a failed registration stops startup instead of
            // leaving a route missing.
            throw new IllegalStateException(e);
        }
    }
}
