-- 应用闪光类型：0 通知，1 界面
ALTER TABLE t_app_light ADD COLUMN light_type INTEGER DEFAULT 0;
