INSERT INTO university_list (id, name, prov_id, name_length, weight, prov_name) VALUES (10001, '北京大学', 11, 4, 10, '北京');
INSERT INTO university_list (id, name, prov_id, name_length, weight, prov_name) VALUES (10003, '清华大学', 11, 4, 10, '北京');
INSERT INTO university_list (id, name, prov_id, name_length, weight, prov_name) VALUES (10246, '复旦大学', 31, 4, 9, '上海');
INSERT INTO university_list (id, name, prov_id, name_length, weight, prov_name) VALUES (10248, '上海交通大学', 31, 6, 9, '上海');
INSERT INTO university_list (id, name, prov_id, name_length, weight, prov_name) VALUES (10284, '南京大学', 32, 4, 8, '江苏');
INSERT INTO university_list (id, name, prov_id, name_length, weight, prov_name) VALUES (10335, '浙江大学', 33, 4, 8, '浙江');
