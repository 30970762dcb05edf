package com.obterex.fun.funpay.model;
