package com.pridavio.rrhl.http.data;

public class UserInfoResult extends BaseResult {
}
