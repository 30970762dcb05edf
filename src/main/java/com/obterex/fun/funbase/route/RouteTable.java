package com.obterex.fun.funbase.route;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * The project's ARouter destinations and providers. ARouter's route processor output is not part of
 * the project and ARouter.init can only find it by scanning an APK's dex, so the routes are added here.
 */
public final class RouteTable {
    private RouteTable() {
    }

    public static void register() {
        provider(ServiceRouter.LIVE_SERVICE, com.obterex.fun.funlive.interface_.LiveServiceImpl.class);
        provider(ServiceRouter.PAY_SERVICE, com.obterex.fun.funpay.PayServiceImpl.class);
        activity("/funPay/cashier/needLogin", com.obterex.fun.funpay.activity.FunUnionPayActivity.class);
    }

    private static void activity(String path, Class<?> destination) {
        add(RouteType.ACTIVITY, path, destination);
    }

    private static void provider(String path, Class<?> destination) {
        add(RouteType.PROVIDER, path, destination);
    }

    private static void add(RouteType type, String path, Class<?> destination) {
        String group = path.substring(1, path.indexOf('/', 1));
        ARouter.getInstance().addRouteGroup(atlas ->
                atlas.put(path, RouteMeta.build(type, destination, path, group, -1, Integer.MIN_VALUE)));
    }
}
